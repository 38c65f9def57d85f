// Stand-in for the bilibili Boxing image-picker library, which no registry here serves; only the
// members the app calls.
package com.bilibili.boxing.loader;

/** Told when a raw image has been shown or failed to load. */
public interface IBoxingCallback {
    void onSuccess();

    void onFail(Throwable t);
}
