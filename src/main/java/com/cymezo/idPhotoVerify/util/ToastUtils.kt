/*
 * Shows short or long toasts, plain or with a custom ToastView, from any thread. Each public call
 * goes through a post method, which runs the show step at once on the main thread or posts it to a
 * main-looper Handler. The show step cancels the toast kept in currentToast before showing a new
 * one, so a new toast replaces the previous one instead of queuing behind it. Null messages are
 * dropped, and RuntimeExceptions while building or showing are logged.
 */
package com.cymezo.idPhotoVerify.util

import android.os.Looper
import android.view.Gravity
import android.widget.Toast
import androidx.annotation.StringRes
import com.cymezo.idPhotoVerify.App
import com.cymezo.idPhotoVerify.http.ErrorHandler
import com.cymezo.idPhotoVerify.view.ToastView

/**
 * Utility class to aid in displaying toasts.
 */
object ToastUtils {
    val instance: ToastUtils get() = this
    @JvmName("instanceFn")
    fun getInstance(): ToastUtils = this

    /**
     * Read and written only inside the show methods, which run on the main thread.
     */
    private var currentToast: Toast? = null

    /**
     * Marker for duration parameters, kept only in source. It enforces nothing, so callers pass
     * Toast.LENGTH_SHORT or LENGTH_LONG by convention.
     */
    @Retention(AnnotationRetention.SOURCE)
    @Target(AnnotationTarget.VALUE_PARAMETER)
    annotation class ToastParam

    /**
     * The message is written into the custom view as well, because the replaced view does not
     * display the toast's own text. The toast is centered on screen.
     */
    private fun showViewToast(message: String, @ToastParam duration: Int, view: ToastView) {
        val context = App.instance
        try {
            if (currentToast != null) {
                currentToast?.cancel()
            }
            val toast = Toast.makeText(context, message, duration)
            if (toast != null) {
                toast.view = (view)
                view.showMessage(message)
                toast.setDuration(duration)
                toast.setGravity(Gravity.CENTER, 0, 0)
                toast.show()
            }
            currentToast = toast
        } catch (e: RuntimeException) {
            LogHelper.instance.logError(e.localizedMessage)
        }

    }

    private fun postViewToast(message: String?, @ToastParam duration: Int, view: ToastView) {
        if (message != null) {
            // Toasts must be built on a looper thread, so calls from other threads are handed to
            // the main looper.
            val mainLooper = Looper.myLooper() == Looper.getMainLooper()
            if (mainLooper) {
                showViewToast(message, duration, view)
            } else {
                val h = android.os.Handler(Looper.getMainLooper())
                h.post { showViewToast(message, duration, view) }
            }
        }
    }

    private fun showTextToast(message: String, @ToastParam duration: Int) {
        val context = App.instance
        try {
            if (currentToast != null) {
                currentToast?.cancel()
            }
            val toast = Toast.makeText(context, message, duration)
            if (toast != null) {
                toast.setText(message)
                toast.setDuration(duration)
                toast.show()
            }
            currentToast = toast
        } catch (e: RuntimeException) {
            LogHelper.instance.logError(e.localizedMessage)
        }

    }

    @JvmStatic
    fun showCustomView(message: String?, view: ToastView) {
        postViewToast(message, Toast.LENGTH_SHORT, view)
    }

    private fun postTextToast(message: String?, @ToastParam duration: Int) {
        if (message != null) {
            val mainLooper = Looper.myLooper() == Looper.getMainLooper()
            if (mainLooper) {
                showTextToast(message, duration)
            } else {
                val h = android.os.Handler(Looper.getMainLooper())
                h.post { showTextToast(message, duration) }
            }
        }
    }

    /**
     * Resolves the resource through the App instance, then shows it with short duration.
     */
    fun showStringRes(@StringRes messageRes: Int) {
        showShort(App.instance.getString(messageRes))
    }

    fun showShort(message: String?) {
        postTextToast(message, Toast.LENGTH_SHORT)
    }

    fun showLong(message: String?) {
        postTextToast(message, Toast.LENGTH_LONG)
    }

    /**
     * A blank error message becomes "no message", shown with long duration.
     */
    fun showError(e: Throwable) {
        val errorMessage = ErrorHandler.getErrorMessage(e).ifBlank { "no message" }
        showLong(errorMessage)
    }
}
