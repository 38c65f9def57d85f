/*
 * Describes a photo specification that is Parcelable and appears in a picker under
 * photoParams.specName, and its getters turn photoParams sizes into display text for file size in
 * KB, pixels and millimetres.
 */
package com.cymezo.idPhotoVerify.model.http

import android.os.Parcelable

import com.contrarywind.interfaces.IPickerViewData

import kotlinx.android.parcel.Parcelize

@Parcelize
class Spec(
    val faceParams: List<String>,
    val photoParams: PhotoParams
) : Parcelable, IPickerViewData {

    /*
     * @return The maximum file size of the photo in KB
     */
    private fun getFileMax(): Int? = if (!photoParams.fileSize!![1].isNullOrEmpty())
        /**
         * Converts bytes to KB by integer division, so "51200" gives 50 and "1000" gives 0. A null
         * fileSize, or one with fewer than two entries, throws.
         */
        photoParams.fileSize!![1]!!.toInt() / 1024
    else
        null

    /*
     * @return The minimum file size of the photo in KB
     */
    private fun getFileMin(): Int? = if (!photoParams.fileSize!![0].isNullOrEmpty())
        photoParams.fileSize!![0]!!.toInt() / 1024
    else
        null

    val fileSizeString: String get() {
        val sizeMax = getFileMax()
        val sizeMin = getFileMin()

        // A missing bound is left out of the text: a min of 20 and a max of 50 gives "20 ～ 50 KB",
        // and with neither bound the result is an empty string.
        return when {
            sizeMax == null && sizeMin == null -> ""

            sizeMax == null -> "不小于 $sizeMin KB"

            sizeMin == null -> "不大于 $sizeMax KB"

            else -> "$sizeMin ～ $sizeMax KB"
        }
    }

    val pxString: String get() =
        "${photoParams.pxSize[0]} × ${photoParams.pxSize[1]} px"

    val mmString: String get() =
        "${photoParams.mmSize[0]} × ${photoParams.mmSize[1]} mm"

    override fun getPickerViewText(): String = photoParams.specName

}
