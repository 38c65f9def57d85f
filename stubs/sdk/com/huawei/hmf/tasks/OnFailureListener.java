// Stand-in for the Huawei HMF tasks API (part of the HMS SDK), which no registry here serves;
// only the members the app calls. Used with the billing stand-in in com.huawei.hms.iap.
package com.huawei.hmf.tasks;

/** Receives the exception of a task that failed. */
public interface OnFailureListener {
    void onFailure(Exception e);
}
