/*
 * Ignores the Unit result of a subscription, such as the background prefetch.
 */
package com.cymezo.idPhotoVerify.ui.spec

import io.reactivex.functions.Consumer

/**
 * 施加给RxJava的空消费
 */
internal object NoOpConsumer : Consumer<Unit> {
    override fun accept(unit: Unit) {}

}
