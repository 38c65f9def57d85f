/*
 * Keeps a weak reference to an activity and answers the reminder start and stop callbacks with
 * no-ops.
 */
package com.cymezo.idPhotoVerify.util

import android.app.Activity
import java.lang.ref.WeakReference

open class ActivityHolder(activity: Activity?) : ReminderListener {
    private val activityRef: WeakReference<Activity> = WeakReference(activity)


    override fun onStart() {}

    override fun onStop() {}
}
