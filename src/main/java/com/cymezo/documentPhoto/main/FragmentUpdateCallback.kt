/*
 * Shows the upgrade dialog on MainHomeFragment when an update check returns an ApkUpgradeInfo in
 * the result intent. If the intent is null, carries no such info, or the fragment is gone, nothing
 * happens.
 */
package com.cymezo.documentPhoto.main

import android.content.Intent
import com.huawei.updatesdk.service.appmgr.bean.ApkUpgradeInfo
import com.huawei.updatesdk.service.otaupdate.CheckUpdateCallBack
import java.lang.ref.WeakReference

/**
 * 检查更新回调：检查到更新信息时，在首页弹出升级对话框
 */
internal class FragmentUpdateCallback(fragment: MainHomeFragment?) : CheckUpdateCallBack {

    /**
     * This is a weak reference, so a pending check does not keep the fragment alive. If the
     * fragment has been collected, get() returns null and the result is dropped.
     */
    private val fragmentRef: WeakReference<MainHomeFragment?> = WeakReference(fragment)

    override fun onUpdateInfo(intent: Intent?) {
        var fragment: MainHomeFragment? = null
        if (intent != null) {
            if (fragmentRef.get() != null) {
                fragment = fragmentRef.get()
            }
            val rtnMessage = intent.getStringExtra("failreason")
            val info = intent.getSerializableExtra("updatesdk_update_info")
            if (info is ApkUpgradeInfo) {
                if (fragment != null) {
                    fragment.showUpdateDialog(true, info)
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
