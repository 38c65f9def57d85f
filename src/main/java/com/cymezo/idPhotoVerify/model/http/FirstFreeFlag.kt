/*
 * Gson fills the private flag from the is_first_free JSON key, and Parcelize lets it travel in
 * intents and bundles.
 */
package com.cymezo.idPhotoVerify.model.http

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * 订单是否首单免费。
 */
@Parcelize
class FirstFreeFlag(
    @SerializedName("is_first_free")
    private val firstFree: Boolean
) : Parcelable {

    /**
     * Exposes the flag under the JSON key's name.
     */
    fun is_first_free(): Boolean = firstFree
}
