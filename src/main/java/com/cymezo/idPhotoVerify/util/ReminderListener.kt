/*
 * Callback pair that ReminderManager forwards its start and stop notifications to.
 */
package com.cymezo.idPhotoVerify.util

interface ReminderListener {

    fun onStart()

    fun onStop()
}
