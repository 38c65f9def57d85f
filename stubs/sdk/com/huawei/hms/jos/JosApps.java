// Stand-in for the Huawei JOS app-update SDK, which no registry here serves (and which needs the
// Huawei store on the device); only the members the app calls.
package com.huawei.hms.jos;

import android.app.Activity;

/** Entry point of the app-update service. */
public final class JosApps {
    private JosApps() {
    }

    public static AppUpdateClient getAppUpdateClient(Activity activity) {
        return new AppUpdateClient();
    }
}
