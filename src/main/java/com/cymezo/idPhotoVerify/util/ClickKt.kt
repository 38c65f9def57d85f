package com.cymezo.idPhotoVerify.util

/**
 * The receiver string itself is sent as the analytics event id.
 */
fun String.trackClick() {
    AnalyticsUtils.trackEvent(this)
}
