/*
 * A shared back-press action whose invocation does nothing.
 */
package com.cymezo.idPhotoVerify.ui.edit

/**
 * 空操作
 */
object NoOpBackPressedAction : () -> Unit {
    override operator fun invoke() {}
}
