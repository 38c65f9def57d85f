// Stand-in for the Huawei app-update SDK, which no registry here serves; only the members the app
// calls. See com.huawei.hms.jos.AppUpdateClient.
package com.huawei.updatesdk.service.otaupdate;

import android.content.Intent;

/** Receives the answer of an app-update check. */
public interface CheckUpdateCallBack {
    /** The check's answer; an update, if there is one, is the ApkUpgradeInfo extra "updatesdk_update_info". */
    void onUpdateInfo(Intent intent);

    void onMarketInstallInfo(Intent intent);

    void onMarketStoreError(int responseCode);

    void onUpdateStoreError(int responseCode);
}
