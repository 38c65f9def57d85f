/*
 * Describes a photo spec and turns its raw size lists into display strings. The file-size label is
 * built from the two-entry fileSize list after converting to KB. The mm and px labels join the
 * first two entries of their lists. Parcelable lets it travel between Android components.
 */
package com.cymezo.idPhotoVerify.model.http

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
class SpecInfo(val backgroundColor: List<Backdrop>? = null,
                            val fileSize: List<String>? = null,
                            val photoFormat: String? = null,
                            val ppi: String? = null,
                            val isPrint: Boolean? = false,
                            val mmSize: List<String>? = null,
                            val pxSize: List<String>? = null,
                            val specId: Int,
                            val specName: String,
                            /**
                             * 是否可以增加自定义文字
                             */
                            val can_custom_text: Boolean? = false,
                            val custom_text_box_height: Int? = 0
                            ) : Parcelable {
        /**
         * 文件大小最大值
         */
        private val fileMax: Int?
                get() = if (fileSize!![1] !== null && fileSize!![1].isNotEmpty()) fileSize!![1].toInt() / 1024 else null

        /**
         * 文件大小最小值
         */
        private val fileMin: Int?
                get() = if (fileSize!![0] !== null && fileSize!![0].isNotEmpty()) fileSize!![0].toInt() / 1024 else null

        /*文件大小限制字符串*/
        val fileSizeString: String
                get() {
                        // fileSize must be non-null and hold at least two entries, index 0 the
                        // minimum and index 1 the maximum. Each entry must be empty or numeric.
                        // Integer division by 1024 turns "204800" into 200, and an empty entry
                        // gives null.
                        val max = fileMax
                        val min = fileMin

                        // Example: min "10240" with an empty max gives "不小于 10 KB", and two empty
                        // entries give "无要求".
                        return when {
                                max == null && min == null -> "无要求"
                                max == null -> "不小于 $min KB"
                                min == null -> "不大于 $max KB"
                                else -> "$min ～ $max KB"
                        }
                }

        /*毫米限制字符串*/
        val mmString: String
                get() = "${mmSize?.get(0)} × ${mmSize?.get(1)} mm"

        /*像素限制字符串*/
        val pxString: String
                get() = "${pxSize?.get(0)} × ${pxSize?.get(1)} px"

}
