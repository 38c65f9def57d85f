/*
 * Gives one shared failure listener for Huawei IAP tasks, used when owned purchases are queried;
 * only an IapApiException failure is inspected, by its status.
 */
package com.cymezo.documentPhoto.main

import com.huawei.hmf.tasks.OnFailureListener
import com.huawei.hms.iap.IapApiException

class IapFailureHandler : OnFailureListener {
    companion object {
        val instance = IapFailureHandler()
    }

    override fun onFailure(e: Exception) {
        when (e) {
            is IapApiException -> {
                val returnCode = e.status
                returnCode.statusCode
            }
        }
    }
}
