/*
 * Runs Android runtime-permission requests for a BaseActivity and routes each outcome to one of
 * four callbacks stored per request code. A request first checks the API level and the current
 * grant. It then either asks the system directly on the UI thread or launches
 * PermissionGrantActivity. System answers must be passed to onRequestPermissionsResult with the
 * same request code so the stored callback is found. Per-permission counters in AppConfig.config,
 * saved to UserSession, record denials without rationale: the first such denial reports onDeny,
 * later ones report onNoDenied, and isPermanentlyDenied reads the same counters.
 */
package com.cymezo.idPhotoVerify.util

import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.util.SparseArray

import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.cymezo.idPhotoVerify.AppConfig
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.ui.base.BaseActivity
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper

class PermissionHelper(private val activity: BaseActivity) {
    /**
     * Keyed by request code; registering a second request with the same code replaces the first,
     * and entries remain after their result is delivered.
     */
    private val callbacks: SparseArray<PermissionCallback> = SparseArray()

    /**
     * The OK button requests the single permission under the given code, so the answer returns
     * through onRequestPermissionsResult to the callback stored for that code.
     */
    private fun showRationaleDialog(requestCode: Int, permission: String, message: String) {
        (AlertDialog.Builder(activity).setTitle(R.string.permission_title).setMessage(message)
            .setPositiveButton(android.R.string.ok,  DialogInterface.OnClickListener { dialog, which ->
                ActivityCompat.requestPermissions(activity, arrayOf(permission), requestCode)
                // Reports the button click to the Sensors Data analytics SDK.
                SensorsDataAutoTrackHelper.trackDialog(dialog, which)
            })).show()
    }

    /**
     * True only when the permission is denied, the system would not show a rationale, and the
     * counter for this request code is non-zero; codes without a counter, such as
     * LOCATION_REQUEST, always give false.
     */
    fun isPermanentlyDenied(permission: String, requestCode: Int): Boolean {
        return ContextCompat.checkSelfPermission(activity, permission) ==
            PackageManager.PERMISSION_DENIED && !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission) &&
            when (requestCode) {
                // Example: READ_EXTERNAL_STORAGE denied with no rationale gives true when
                // storagePermission is 1 and false when it is 0.
                RequestCodes.STORAGE_READ_REQUEST -> AppConfig.config.storagePermission != 0
                RequestCodes.CAMERA_REQUEST -> AppConfig.config.cameraPermission != 0
                RequestCodes.STORAGE_WRITE_REQUEST -> AppConfig.config.savePhotoPermission != 0
                RequestCodes.AUDIO_REQUEST -> AppConfig.config.advancedMattingPermission != 0
                else -> false
            }
    }

    fun isPermissionGranted(permission: String): Boolean {
        return ContextCompat.checkSelfPermission(activity, permission) ==
            PackageManager.PERMISSION_GRANTED
    }

    /**
     * Only the first entry of grantResults and permissions is read; requests made in this class
     * always pass a single permission.
     */
    fun onRequestPermissionsResult(requestCode: Int, grantResults: IntArray, permissions: Array<String>) {
        // Results for codes with no registered callback are ignored.
        val permissionCallback = callbacks[requestCode] ?: return
        try {
            // An empty grantResults is treated as not granted.
            if (!grantResults.isEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                permissionCallback.onGrant()
                return
            }
            // A denial for which the system would still show a rationale goes straight to onDeny;
            // otherwise the counter for the request code decides.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[0])) {
                if (requestCode == RequestCodes.STORAGE_READ_REQUEST) {
                    // With a counter of 0, this is the first denial without rationale: the counter
                    // becomes 1, is saved under the permission name, and onDeny runs. A later
                    // denial finds 1 and runs onNoDenied. The camera, write-storage and audio
                    // branches follow the same steps.
                    if (AppConfig.config.storagePermission != 0) {
                        permissionCallback.onNoDenied()
                    } else {
                        AppConfig.config.storagePermission = AppConfig.config.storagePermission + 1
                        UserSession.instance.putInt(PermissionNames.READ_STORAGE_PERMISSION, AppConfig.config.storagePermission)
                        permissionCallback.onDeny()
                    }
                } else if (requestCode == RequestCodes.CAMERA_REQUEST) {
                    if (AppConfig.config.cameraPermission != 0) {
                        permissionCallback.onNoDenied()
                    } else {
                        AppConfig.config.cameraPermission = AppConfig.config.cameraPermission + 1
                        UserSession.instance.putInt(PermissionNames.CAMERA_PERMISSION, AppConfig.config.cameraPermission)
                        permissionCallback.onDeny()
                    }
                } else if (requestCode == RequestCodes.STORAGE_WRITE_REQUEST) {
                    if (AppConfig.config.savePhotoPermission != 0) {
                        permissionCallback.onNoDenied()
                    } else {
                        AppConfig.config.savePhotoPermission = AppConfig.config.savePhotoPermission + 1
                        UserSession.instance.putInt(PermissionNames.WRITE_STORAGE_PERMISSION, AppConfig.config.savePhotoPermission)
                        permissionCallback.onDeny()
                    }
                } else if (requestCode == RequestCodes.AUDIO_REQUEST) {
                    if (AppConfig.config.advancedMattingPermission != 0) {
                        permissionCallback.onNoDenied()
                    } else {
                        AppConfig.config.advancedMattingPermission = AppConfig.config.advancedMattingPermission + 1
                        UserSession.instance.putInt(PermissionNames.RECORD_AUDIO_PERMISSION, AppConfig.config.advancedMattingPermission)
                        permissionCallback.onDeny()
                    }
                } else {
                    // Codes without a counter, such as LOCATION_REQUEST, go straight to
                    // onNoDenied.
                    permissionCallback.onNoDenied()
                }
            } else {
                permissionCallback.onDeny()
            }
        } catch (e: Exception) {
            // Any exception in the block, including one thrown by onGrant or from an empty
            // permissions array at index 0, ends in onDeny.
            permissionCallback.onDeny()
        }
    }

    /**
     * Registers the callbacks. It then grants at once below API 23 or when the permission is
     * already held, and denies when rationale is null. Otherwise it posts the request to the UI
     * thread; only the presence of rationale matters here, and onRationale runs before the system
     * dialog.
     */
    fun requestPermissionOnUiThread(flag: Boolean, requestCode: Int, permission: String, onGrant: () -> Unit, onDeny: () -> Unit, onNoDenied: () -> Unit, rationale: String?, onRationale: (() -> Unit)? = null) {
        val callbackHelper = DialogCallbacks(onGrant, onDeny, onNoDenied, onRationale)
        callbacks.put(requestCode, callbackHelper)
        // Below API 23 permissions are granted at install time, so the callback runs without
        // asking.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            callbackHelper.onGrant()
        } else if (isPermissionGranted(permission)) {
            callbackHelper.onGrant()
        } else if (rationale == null) {
            callbackHelper.onDeny()
        } else {
            activity.runOnUiThread(object : Runnable {
                override fun run() {
                    callbackHelper.onRationale()
                    // When the system would show a rationale, the in-memory counter is cleared, so
                    // a later denial without rationale counts as the first again; this reset
                    // changes only AppConfig.config.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                        if (requestCode == RequestCodes.STORAGE_READ_REQUEST) {
                            AppConfig.config.storagePermission = 0
                        } else if (requestCode == RequestCodes.CAMERA_REQUEST) {
                            AppConfig.config.cameraPermission = 0
                        } else if (requestCode == RequestCodes.STORAGE_WRITE_REQUEST) {
                            AppConfig.config.savePhotoPermission = 0
                        } else if (requestCode == RequestCodes.AUDIO_REQUEST) {
                            AppConfig.config.advancedMattingPermission = 0
                        }
                    }
                    // The result arrives through onRequestPermissionsResult under the same request
                    // code.
                    ActivityCompat.requestPermissions(activity, arrayOf(permission), requestCode)
                }
                }
            )
        }
    }

    /**
     * Manifest permission strings, also used as the UserSession keys for each counter.
     */
    object PermissionNames {
        const val CAMERA_PERMISSION = "android.permission.CAMERA"
        const val READ_STORAGE_PERMISSION = "android.permission.READ_EXTERNAL_STORAGE"
        const val FINE_LOCATION_PERMISSION = "android.permission.ACCESS_FINE_LOCATION"
        const val WRITE_STORAGE_PERMISSION = "android.permission.WRITE_EXTERNAL_STORAGE"
        const val RECORD_AUDIO_PERMISSION = "android.permission.RECORD_AUDIO"
    }

    /**
     * Passed to requestPermissions and used as callback keys; each code except LOCATION_REQUEST
     * maps to one AppConfig.config counter.
     */
    object RequestCodes {
        const val AUDIO_REQUEST = 1005
        const val CAMERA_REQUEST = 1001
        const val LOCATION_REQUEST = 1004
        const val STORAGE_READ_REQUEST = 1003
        const val STORAGE_WRITE_REQUEST = 1002
    }

    /**
     * Registers PlainCallbacks under the code and settles the simple cases first: below API 23 or
     * already granted gives onGrant, and a null rationale gives onDeny. Otherwise it reloads the
     * saved counter, reports onNoDenied if the permission counts as permanently denied, and only
     * then opens PermissionGrantActivity.
     */
    fun requestPermission(requestCode: Int, permission: String, onGrant: () -> Unit, onDeny: () -> Unit, onNoDenied: () -> Unit, rationale: String?, onRationale: (() -> Unit)? = null) {
        val callbacks = PlainCallbacks(onGrant, onDeny, onNoDenied, onRationale)
        this.callbacks.put(requestCode, callbacks)

        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
            callbacks.onGrant()
            return
        }

        if (isPermissionGranted(permission)) {
            callbacks.onGrant()
            return
        }

        if (rationale == null) {
            callbacks.onDeny()
            return
        }

        // 从 UserSession 恢复该权限已保存的记录值
        if (requestCode == RequestCodes.STORAGE_READ_REQUEST) {
            // Reloading makes isPermanentlyDenied use the last saved count rather than any
            // in-memory reset made by requestPermissionOnUiThread.
            AppConfig.config.storagePermission = UserSession.instance.getInt(PermissionNames.READ_STORAGE_PERMISSION)
        } else if (requestCode == RequestCodes.CAMERA_REQUEST) {
            AppConfig.config.cameraPermission = UserSession.instance.getInt(PermissionNames.CAMERA_PERMISSION)
        } else if (requestCode == RequestCodes.STORAGE_WRITE_REQUEST) {
            AppConfig.config.savePhotoPermission = UserSession.instance.getInt(PermissionNames.WRITE_STORAGE_PERMISSION)
        } else if (requestCode == RequestCodes.AUDIO_REQUEST) {
            AppConfig.config.advancedMattingPermission = UserSession.instance.getInt(PermissionNames.RECORD_AUDIO_PERMISSION)
        }

        if (isPermanentlyDenied(permission, requestCode)) {
            callbacks.onNoDenied()
            return
        }

        LogHelper.instance.logAndroid("11$permission")
        // If getInstance returns null, no listener is set. Otherwise the listener's onStart
        // reports onNoDenied and opens the settings dialog with the rationale, and its onStop
        // reports onGrant; ReminderManager and ActivityHolder decide which of these fires.
        ReminderManager.getInstance(activity)?.listener = (object : ActivityHolder(activity) {
            override fun onStart() { super.onStart()
                callbacks.onNoDenied()
                activity.showToSettingDialog(rationale)
            }
            override fun onStop() { callbacks.onGrant() }
        })

        // PermissionGrantActivity receives as extras the request code, the permission, a title
        // built from app_name and permission_desc, and the rationale.
        activity.startActivity(Intent(activity, PermissionGrantActivity::class.java).putExtra("intentPermissionCode", requestCode).putExtra("intentPermission", permission).putExtra("intentnName", "${activity.getString(R.string.app_name)}"+"」"+activity.getString(R.string.permission_desc)).putExtra("intentnDesc", rationale))
    }

    // The same request under the argument names other screens use.
    fun requestPermission(requestCode: Int, permission: String, onGrant: () -> Unit, fail: () -> Unit, showSettings: () -> Unit, message: String?) =
        requestPermission(requestCode, permission, onGrant, onDeny = fail, onNoDenied = showSettings, rationale = message)

    /**
     * Passes onDenied as both onDeny and onNoDenied, so callers get one failure path for ordinary
     * and permanent denials.
     */
    fun requestPermission(requestCode: Int, permission: String, onGranted: () -> Unit, onDenied: () -> Unit, message: String?, onRationale: (() -> Unit)? = null) =
        requestPermission(requestCode, permission, onGranted, onDenied, onDenied, message, onRationale)

    /**
     * onGrant and onDeny come from the grant checks and results. onNoDenied comes from repeat
     * denials without rationale, codes without a counter, and the PermissionGrantActivity path.
     * onRationale is called only by requestPermissionOnUiThread before it asks.
     */
    interface PermissionCallback {
        fun onNoDenied()

        fun onRationale()

        fun onDeny()

        fun onGrant()
    }
}

/**
 * The same request as [PermissionHelper.requestPermission], made through the host's helper.
 */
fun requestPermission(host: BaseActivity, requestCode: Int, permission: String, onGrant: () -> Unit, onDeny: () -> Unit, onNoDenied: () -> Unit, rationale: String?) =
    host.permissionHelper.requestPermission(requestCode, permission, onGrant, onDeny, onNoDenied, rationale)
