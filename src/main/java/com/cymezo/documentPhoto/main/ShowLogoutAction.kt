/*
 * A no-argument Kotlin function object whose invoke does nothing.
 */
package com.cymezo.documentPhoto.main

internal object ShowLogoutAction : () -> Unit {
    override fun invoke() {
    }
}
