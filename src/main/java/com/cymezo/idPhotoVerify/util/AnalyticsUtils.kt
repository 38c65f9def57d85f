/*
 * Sends analytics events through MobclickAgent with the App instance as context: either a bare
 * event id, or a fixed event carrying one key-value pair with the URL as its value.
 */
package com.cymezo.idPhotoVerify.util

import com.cymezo.idPhotoVerify.App
import com.umeng.analytics.MobclickAgent

import java.util.HashMap

/**
 * Utility methods for Analytics API.
 */
object AnalyticsUtils {
    private fun trackEventWithParam(event: String, key: String, value: String) {
        val hashMap = HashMap<String, String>()
        hashMap[key] = value
        MobclickAgent.onEvent(App.instance, event, hashMap)
    }

    fun trackUrl(url: String) {
        trackEventWithParam("3", "url", url)
    }

    fun trackEvent(name: String) {
        MobclickAgent.onEvent(App.instance, name)
    }
}
