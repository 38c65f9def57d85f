/*
 * Adapts a Kotlin lambda to an RxJava Consumer, passing each ConfirmedOrder to that lambda
 * unchanged.
 */
package com.cymezo.documentPhoto.main

import com.cymezo.idPhotoVerify.model.http.ConfirmedOrder
import io.reactivex.functions.Consumer

internal class OrderConsumer(private val action: (ConfirmedOrder) -> Unit) : Consumer<ConfirmedOrder> {
    override fun accept(it: ConfirmedOrder) = action(it)
}
