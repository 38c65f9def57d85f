/*
 * Forwards start and stop notifications to one optional ReminderListener. With no listener set,
 * both calls do nothing.
 */
package com.cymezo.idPhotoVerify.util

import android.content.Context

class ReminderManager(context: Context) {

    private val appContext: Context = context.applicationContext

    var listener: ReminderListener? = null

    fun notifyStart() {
        listener?.onStart()
    }

    fun notifyStop() {
        listener?.onStop()
    }

    companion object ManagerFactory {
        private var instance: ReminderManager? = null

        /**
         * Creates the shared instance on the first call. Later calls return it and ignore their
         * context argument.
         */
        fun getInstance(context: Context): ReminderManager? {
            if (instance == null) {
                instance = ReminderManager(context)
            }
            return instance
        }
    }
}
