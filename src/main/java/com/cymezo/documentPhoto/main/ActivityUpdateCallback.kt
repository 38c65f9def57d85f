/*
 * Shows the upgrade dialog on MainNewActivity when an update check returns an ApkUpgradeInfo in
 * the result intent. If the intent is null, carries no such info, or the activity is gone, nothing
 * happens.
 */
package com.cymezo.documentPhoto.main

import android.content.Intent
import com.huawei.updatesdk.service.appmgr.bean.ApkUpgradeInfo
import com.huawei.updatesdk.service.otaupdate.CheckUpdateCallBack
import java.lang.ref.WeakReference

/**
 * 检查更新回调：检查到更新信息时，在主界面弹出升级对话框
 */
internal class ActivityUpdateCallback(activity: MainNewActivity?) : CheckUpdateCallBack {

    /**
     * This is a weak reference, so a pending check does not keep the activity alive. If the
     * activity has been collected, get() returns null and the result is dropped.
     */
    private val activityRef: WeakReference<MainNewActivity?> = WeakReference(activity)

    override fun onUpdateInfo(intent: Intent?) {
        var activity: MainNewActivity? = null
        if (intent != null) {
            if (activityRef.get() != null) {
                activity = activityRef.get()
            }
            val rtnMessage = intent.getStringExtra("failreason")
            val info = intent.getSerializableExtra("updatesdk_update_info")
            if (info is ApkUpgradeInfo) {
                if (activity != null) {
                    activity.showUpdateDialog(true, info)
                }
            }
        }
    }

    override fun onMarketInstallInfo(intent: Intent?) {

    }

    override fun onMarketStoreError(i: Int) {

    }

    override fun onUpdateStoreError(i: Int) {

    }
}
