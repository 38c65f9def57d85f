/*
 * An RxJava Action whose run does nothing, for places needing a completion callback.
 */
package com.cymezo.documentPhoto.main

import io.reactivex.functions.Action

internal object NoopAction : Action {
    override fun run() {}
}
