// Stand-in for the bilibili Boxing image-picker library, which no registry here serves; only the
// members the app calls: the singleton that holds the image loader the app gives it.
package com.bilibili.boxing;

import com.bilibili.boxing.loader.IBoxingMediaLoader;

/** Holds the app's image loader for the picker. */
public final class BoxingMediaLoader {
    private static final BoxingMediaLoader INSTANCE = new BoxingMediaLoader();

    private IBoxingMediaLoader loader;

    private BoxingMediaLoader() {
    }

    public static BoxingMediaLoader getInstance() {
        return INSTANCE;
    }

    public void init(IBoxingMediaLoader loader) {
        this.loader = loader;
    }
}
