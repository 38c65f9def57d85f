/*
 * Holds seven read-only integer values, with no defaults, validation or behaviour.
 */
package com.cymezo.idPhotoVerify.model.http

class BeautifyMarryItem(
    val complexion: Int,
    val red: Int,
    val capped_at_1: Int,
    val blemish_delete: Int,
    val thinnish: Int,
    val all_look: Int,
    val beautify: Int
)
