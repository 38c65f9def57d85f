/*
 * Holds one beautify option: its icons, label, parameter key, value range and optional child
 * options.
 */
package com.cymezo.idPhotoVerify.ui.edit

class BeautifyItem(
        val iconRes: Int,
        val selectedIconRes: Int,
        val name: String,
        val key: String,
        val minValue: Int,
        val maxValue: Int,
        val children: List<BeautifyItem>? = null
)
