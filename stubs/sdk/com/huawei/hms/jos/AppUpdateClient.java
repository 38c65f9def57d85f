// Stand-in for the Huawei JOS app-update SDK, which no registry here serves (and which needs the
// Huawei store on the device); only the members the app calls. There is no store here to ask, so
// every check answers "no update".
package com.huawei.hms.jos;

import android.content.Context;
import android.content.Intent;

import com.huawei.updatesdk.service.appmgr.bean.ApkUpgradeInfo;
import com.huawei.updatesdk.service.otaupdate.CheckUpdateCallBack;

/** Checks for a newer version of the app and offers it. */
public class AppUpdateClient {

    AppUpdateClient() {
    }

    /**
     * Answers at once, on the caller's thread: an answer with no "updatesdk_update_info" extra,
     * which the callbacks read as "no update".
     */
    public void checkAppUpdate(Context context, CheckUpdateCallBack callback) {
        callback.onUpdateInfo(new Intent());
    }

    /** Would offer the update; the checks never report one, so there is nothing to show. */
    public void showUpdateDialog(Context context, ApkUpgradeInfo info, boolean forceUpdate) {
    }
}
