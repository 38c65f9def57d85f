// Stand-in for the com.idphoto native beautify engine (a native library), which no registry here
// serves; only the members the app calls. It holds no image algorithm: beauty() hands the photo
// back unchanged.
package com.idphoto;

import android.graphics.Bitmap;

/** The beautify engine. */
public class Beauty {
    /** The engine's version, which the app compares with the version its settings expect. */
    public static final int VERSION = 1;

    public static int BeautyVersion() {
        return VERSION;
    }

    /** Beautifies the photo with the given levels and model; this stand-in returns it unchanged. */
    public Bitmap beauty(FairLevel level, byte[] model, Bitmap bitmap) {
        return bitmap;
    }
}
