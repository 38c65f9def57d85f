/*
 * Logs each emitted PrintResponse as JSON and appends it to the caller's list, which the caller
 * then reads.
 */
package com.cymezo.documentPhoto.main

import com.google.gson.Gson
import com.cymezo.idPhotoVerify.model.http.PrintResponse
import com.cymezo.idPhotoVerify.util.LogHelper
import io.reactivex.functions.Consumer

internal class CollectPrintResponse(private val list: MutableList<PrintResponse>) :
    Consumer<PrintResponse> {
    override fun accept(t: PrintResponse) {
        LogHelper.instance.logAndroid(Gson().toJson(t))
        // Appends in arrival order and keeps duplicates.
        list.add(t)
    }
}
