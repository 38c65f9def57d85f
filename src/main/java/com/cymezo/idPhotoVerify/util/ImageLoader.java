package com.cymezo.idPhotoVerify.util;

import android.graphics.Bitmap;

import androidx.annotation.Nullable;

/**
 * Contract for fetching a bitmap from a URL at a given size, either directly (possibly null) or
 * through a callback.
 */
public interface ImageLoader {
    @Nullable Bitmap loadBitmap(String url, int width, int height);
    void loadBitmapAsync(String url, int width, int height, ImageLoaderListener listener);
}
