/*
 * Adapts four lambdas to PermissionHelper.PermissionCallback, one per outcome;
 * requestPermissionOnUiThread builds it, and a null rationale lambda makes onRationale do nothing.
 */
package com.cymezo.idPhotoVerify.util

class DialogCallbacks(val grantCallback: () -> Unit, val denyCallback: () -> Unit, val noDeniedCallback: () -> Unit, val rationaleCallback: (() -> Unit)? = null): PermissionHelper.PermissionCallback {
    override fun onNoDenied() {
        noDeniedCallback()
    }

    override fun onRationale() {
        rationaleCallback?.invoke()
    }

    override fun onDeny() {
        denyCallback()
    }

    override fun onGrant() {
        grantCallback()
    }
}
