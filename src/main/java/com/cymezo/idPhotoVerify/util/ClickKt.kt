package com.cymezo.idPhotoVerify.util

/**
 * The string itself is sent as the analytics event id.
 */
fun trackClick(eventId: String) {
    AnalyticsUtils.trackEvent(eventId)
}
