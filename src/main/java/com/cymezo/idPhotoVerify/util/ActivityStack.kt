/*
 * Keeps a process-wide list of activities in the order they were added, so the last entry counts
 * as the top. finishAll finishes each in that order and empties the list. finishAllExceptBottom
 * finishes all but the first and leaves the list as it was. The list is a plain ArrayList with no
 * locking.
 */
package com.cymezo.idPhotoVerify.util

import android.app.Activity
import android.util.Log

object ActivityStack {
    val activities = ArrayList<Activity>()
    var flag = 0

    fun addActivity(activity: Activity) {
        Log.e("addActivity::", "" + activity.toString())
        activities.add(activity)
    }

    /**
     * Returns null for an empty list.
     */
    fun getTopActivity(): Activity? {
        var activity: Activity? = null
        if (!activities.isEmpty()) {
            activity = activities[activities.size - 1]
        }
        return activity
    }

    fun finishAll() {
        Log.e("size", "" + activities.size.toString())
        val size = activities.size
        for (i in 0 until size) {
            Log.e("removeActivity", "" + activities[i].toString())
            activities[i].finish()
        }

        activities.clear()
    }

    /**
     * Index 0 is the earliest added activity, the one kept running.
     */
    fun finishAllExceptBottom() {
        val size = activities.size
        for (i in 0 until size) {
            Log.e("removeActivity", "" + activities[i].toString())
            if (i != 0) {
                activities[i].finish()
            }
        }
    }

    fun removeActivity(activity: Activity) {
        activities.remove(activity)
    }
}
