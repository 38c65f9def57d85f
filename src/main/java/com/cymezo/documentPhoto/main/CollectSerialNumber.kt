/*
 * Appends each emitted SerialNumberResponse to the list passed in, so the caller reads the results
 * from that same list.
 */
package com.cymezo.documentPhoto.main

import com.cymezo.idPhotoVerify.model.http.SerialNumberResponse
import io.reactivex.functions.Consumer

internal class CollectSerialNumber(private val list: MutableList<SerialNumberResponse>) :
    Consumer<SerialNumberResponse> {
    override fun accept(t: SerialNumberResponse) {
        list.add(t)
    }
}
