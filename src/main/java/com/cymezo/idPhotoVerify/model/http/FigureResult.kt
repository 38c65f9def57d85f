/*
 * Carries an ID-photo specification that can be parcelled; the two size strings are rebuilt on
 * every read.
 */
package com.cymezo.idPhotoVerify.model.http

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
class FigureResult(
    /**
     *  头高的比例
     */
    val head_height: List<Float>,
    /**
     *  头顶边距的比例
     */
    val headtop_margin: List<Float>,
    /**
     *  照片规格是否用于打印
     */
    val is_print: Boolean,
    /**
     *  照片是否旋转
     */
    val is_rotate: Boolean,
    /**
     *  照片的毫米尺寸（规格）
     */
    val mm_size: List<Int>,
    /**
     *  照片的名字
     */
    val name: String,
    /**
     *  规格参数
     */
    val params: List<List<Int>>,
    /**
     *  照片的像素尺寸（规格）
     */
    val px_size: List<Int>,
    /**
     *  打印的张数
     */
    val quantity: Int,
    /**
     *  证件照的尺寸 id
     */
    val spec_id: Int
) : Parcelable {

    /**
     * Uses only the first two entries, e.g. [35, 45] gives "35 × 45 mm"; fewer than two throws
     * IndexOutOfBoundsException.
     */
    val mmString: String get() = "${mm_size[0]} × ${mm_size[1]} mm"

    /**
     * Same formatting for pixels, e.g. [295, 413] gives "295 × 413 px".
     */
    val pxString: String get() = "${px_size[0]} × ${px_size[1]} px"
}
