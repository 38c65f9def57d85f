/*
 * A no-argument Kotlin function object whose invoke does nothing.
 */
package com.cymezo.documentPhoto.main

internal object OnBackPressedAction : () -> Unit {
    override fun invoke() {
    }
}
