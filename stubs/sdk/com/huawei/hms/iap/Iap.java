// Stand-in for the Huawei IAP SDK, which no registry here serves; only the members the app calls.
// The service behind it is IapStandIn: it answers UNPAID.
package com.huawei.hms.iap;

import android.app.Activity;

/** Entry point of the in-app purchase service. */
public final class Iap {
    private Iap() {
    }

    public static IapClient getIapClient(Activity activity) {
        return new IapStandIn();
    }
}
