/*
 * Home fragment that sends its buttons to search, the full spec list, crop and background
 * replacement. It also starts at most one app update check per fragment instance. The check
 * reports through FragmentUpdateCallback, which calls back into showUpdateDialog. isUpdateChecked
 * stops the check from repeating and is exposed as updateChecked.
 */
package com.cymezo.documentPhoto.main

import android.os.Bundle
import com.huawei.hms.jos.JosApps
import com.huawei.updatesdk.service.appmgr.bean.ApkUpgradeInfo
import com.cymezo.documentPhoto.R
import com.cymezo.idPhotoVerify.ui.main.BaseMainActivity
import com.cymezo.idPhotoVerify.ui.main.BaseMainFragment
import com.cymezo.idPhotoVerify.ui.main.MainView
import com.cymezo.idPhotoVerify.ui.spec.SearchActivity
import com.cymezo.idPhotoVerify.ui.spec.TotalSpecActivity
import kotlinx.android.synthetic.main.fragment_main.*

class MainHomeFragment :  MainView, BaseMainFragment() {

    override val maxCount: Int = Int.MAX_VALUE

    override val searchEnabled: Boolean = false

    private var isUpdateChecked = false

    override val updateChecked: Boolean
        get() = isUpdateChecked

    fun checkForUpdate() {
        // The flag is set before the request is sent, so this fragment does not retry a check that
        // fails or gets no answer.
        isUpdateChecked = true
        val appUpdateClient = JosApps.getAppUpdateClient(activity)
        appUpdateClient.checkAppUpdate(activity, FragmentUpdateCallback(this))
    }

    /**
     * 显示升级对话框
     */
    fun showUpdateDialog(isForced: Boolean, info: ApkUpgradeInfo) {
        // isForced is passed through as the dialog's forced flag. The shown callback always passes
        // true.
        JosApps.getAppUpdateClient(activity).showUpdateDialog(activity, info, isForced)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        middle.setOnClickListener {
            baseActivity.start(SearchActivity::class.java)
        }

        more.setOnClickListener {
            baseActivity.start(TotalSpecActivity::class.java)
        }
        // Both casts require the host to be a BaseMainActivity. Any other host throws
        // ClassCastException when the button is tapped.
        crop.setOnClickListener { (baseActivity as BaseMainActivity).crop() }
        replaceBackground.setOnClickListener { (baseActivity as BaseMainActivity).replaceBackground() }
        // Checked once per fragment: a recreated view starts no second update check.
        if (!isUpdateChecked) checkForUpdate()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override val layoutId: Int
        get() = R.layout.fragment_main

    override fun showLoading() {}
}
