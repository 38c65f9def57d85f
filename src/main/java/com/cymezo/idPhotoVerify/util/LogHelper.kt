/*
 * Sends debug and error messages either to the platform Log under one fixed tag or to the Logger
 * library. It also has helpers that turn rectangles, bitmaps and thread names into messages.
 * logDebug and logError pass that same tag to logTagged and logWithTag, while the bitmap and
 * thread helpers go through logAndroid. initLogger sets the stack-frame settings Logger applies to
 * later output.
 */
package com.cymezo.idPhotoVerify.util

import android.graphics.Bitmap
import android.graphics.Rect
import android.os.Looper
import android.util.Log
import com.cymezo.idPhotoVerify.AppConfig
import com.orhanobut.logger.Logger

object LogHelper {
    val instance: LogHelper get() = this
    private const val TAG = "wtf"
    private const val DEBUG_ENABLED = true

    fun initLogger() {
        Logger.init().methodCount(2).methodOffset(2)
    }

    fun logAndroid(s: String?) {
        // DEBUG_ENABLED is true, so any non-null string is written whatever the config says.
        if (AppConfig.config.isDebug() || DEBUG_ENABLED) {
            s?.let { Log.d(TAG, it) }
        }
    }

    fun logTagged(tag: String?, message: Any?) {
        // Logs when the config is in debug mode or when both tag and message are non-null; a null
        // message in debug mode prints as "null".
        if (AppConfig.config.isDebug() || (tag != null && message != null)) {
            Logger.t(tag).d(message.toString())
        }
    }

    fun logWithTag(tag: String?, message: Any?) {
        if (AppConfig.config.isDebug() || (tag != null && message != null)) {
            // Throwables use Logger's error overload so their stack trace is printed, with an
            // empty message.
            if (message is Throwable) {
                Logger.t(tag).e(message, "")
            } else {
                Logger.t(tag).e(message.toString())
            }
        }
    }

    fun logDebug(message: Any?) {
        logTagged(TAG, message)
    }

    fun logError(message: Any?) {
        logWithTag(TAG, message)
    }

    fun logRect(rect: Rect) {
        val w = rect.width()
        val h = rect.height()
        logDebug("$rect height: $h width: $w")
    }

    fun logBitmap(bitmap: Bitmap?) {
        if (bitmap == null) {
            logAndroid("bitmap is null")
            return
        }
        logAndroid(bitmap.toString())
        logAndroid("bitmap.getWidth(): " + bitmap.width + " bitmap.getHeight(): " + bitmap.height)
    }

    fun logThreadInfo(log: String) {
        val currentThread = Thread.currentThread()
        logAndroid("call on " + currentThread.name + " " + log)
        // Logs the main looper's thread name next to the caller's, so the two can be compared to
        // tell whether the call ran on the main thread.
        val mainThread = Looper.getMainLooper().thread
        logAndroid("main thread is " + mainThread.name)
    }
}
