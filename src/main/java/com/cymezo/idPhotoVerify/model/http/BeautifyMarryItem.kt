package com.cymezo.idPhotoVerify.model.http

/**
 * All seven integer settings are required, with no defaults or range checks here.
 */
class BeautifyMarryItem(
    val leyelarge: Int,
    val reyelarge: Int,
    val mouthlarge: Int,
    val skinwhite: Int,
    val skinsoft: Int,
    val coseye: Int,
    val facelift: Int
)
