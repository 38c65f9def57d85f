/*
 * Defines the fixed list of beautify options and turns it into parameter maps keyed by option key.
 * Any option with children is expanded into its children's keys.
 */
package com.cymezo.idPhotoVerify.ui.edit

import com.cymezo.idPhotoVerify.R

import java.util.HashMap

object BeautifyItems {
    /**
     * 美化项；有子项的项在 buildKeyMap 中以子项的 key 计入
     */
    val items = listOf(
            BeautifyItem(R.drawable.icon_beaufity_thin, R.drawable.icon_beaufity_thin_selected, "瘦脸", "facelift", 0, 5),
            BeautifyItem(R.drawable.icon_beautify_white, R.drawable.icon_beautify_white_selected, "美白", "skinwhite", 0, 5),
            BeautifyItem(R.drawable.icon_beautify_soft, R.drawable.icon_beautify_soft_selected, "磨皮", "skinsoft", 0, 5),
            BeautifyItem(R.drawable.icon_beautify_eye, R.drawable.icon_beautify_eye_selected, "眼睛", "", 0, 5,
                    children = listOf(
                            BeautifyItem(R.drawable.icon_beautify_eye, R.drawable.icon_beautify_eye_selected, "左眼", "leyelarge", 0, 5),
                            BeautifyItem(R.drawable.icon_beautify_eye, R.drawable.icon_beautify_eye_selected, "右眼", "reyelarge", 0, 5)
                    )
            ),
            BeautifyItem(R.drawable.icon_beautify_mouth, R.drawable.icon_beautify_mouth_selected, "嘴巴", "mouthlarge", 0, 5),
            BeautifyItem(R.drawable.icon_beautify_coseye, R.drawable.icon_beautify_coseye_selected, "美瞳", "coseye", 0, 5)
    )

    /**
     * Starts every key at 0. An item with children contributes only its children's keys, so the
     * eye item yields leyelarge and reyelarge, and the result has seven keys.
     */
    fun buildKeyMap(): HashMap<String, Int> {
        return hashMapOf<String, Int>().apply {
            items.forEach {
                it.children?.forEach {
                    put(it.key, 0)
                } ?: put(it.key, 0)
            }
        }
    }

    /**
     * Returns every default key, with each key from the input overwritten by double its value. For
     * example, {facelift=5} gives facelift=10 and the other six keys 0. A null input gives all
     * zeros, and input keys not among the defaults are added as well.
     */
    fun scaleValues(map: Map<String, Int>?): Map<String, Int> {
        return buildKeyMap().apply {
            map?.keys?.forEach { k ->
                put(k, (map[k] ?: 0) * 2)
            }
        }
    }
}
