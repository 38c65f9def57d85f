// Stand-in for the Huawei HMF tasks API (part of the HMS SDK), which no registry here serves;
// only the members the app calls. Used with the billing stand-in in com.huawei.hms.iap.
package com.huawei.hmf.tasks;

/** Receives the result of a task that completed successfully. */
public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
