// Stand-in for the SensorsData analytics SDK, which no registry here serves; only the members the
// app calls. This app sends no analytics through it, so every call does nothing.
package com.sensorsdata.analytics.android.sdk;

import android.content.DialogInterface;
import android.view.MenuItem;
import android.view.View;

/** Records taps for analytics (here: nothing is recorded). */
public final class SensorsDataAutoTrackHelper {
    private SensorsDataAutoTrackHelper() {
    }

    public static void trackViewOnClick(View view) {
    }

    public static void trackDialog(DialogInterface dialog, int which) {
    }

    public static void trackMenuItem(Object page, MenuItem item) {
    }
}
