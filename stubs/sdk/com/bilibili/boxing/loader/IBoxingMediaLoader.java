// Stand-in for the bilibili Boxing image-picker library, which no registry here serves; only the
// members the app calls.
package com.bilibili.boxing.loader;

import android.widget.ImageView;

/** Shows picked images; the app supplies it (BoxingImageLoader, with Glide). */
public interface IBoxingMediaLoader {
    /** Shows a thumbnail of the image file at absPath. */
    void displayThumbnail(ImageView img, String absPath, int width, int height);

    /** Shows the image file at absPath, then tells the callback (may be null). */
    void displayRaw(ImageView img, String absPath, int width, int height, IBoxingCallback callback);
}
