package com.cymezo.idPhotoVerify.util;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import java.io.Serializable;

/**
 * Async result callback that gets the bitmap on success or the throwable on failure; it is
 * Serializable, so implementations can be serialized.
 */
public interface ImageLoaderListener extends Serializable {
    public void onLoadSucceeded(@NonNull Bitmap bitmap);
    public void onLoadFailed(Throwable throwable);
}
