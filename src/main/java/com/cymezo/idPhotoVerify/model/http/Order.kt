package com.cymezo.idPhotoVerify.model.http

import android.os.Parcelable
import kotlinx.android.parcel.IgnoredOnParcel
import kotlinx.android.parcel.Parcelize

/**
 * 订单。
 * @property orderState 是否已支付
 * @property fee 价格（分）
 * @property url 照片地址
 * @property urlPrint 排版照片地址
 * @property createTime 创建时间（秒）
 * @property outTime 提取的有效时间（秒）
 */
@Parcelize
class Order(
    val orderId: String,
    val orderState: Boolean,
    val specName: String?,
    val specId: Int,
    val fee: Int,
    val url: List<String>,
    val urlPrint: List<String>?,
    val urlExtra: List<UrlExtra>?,
    val extractionCode: String?,
    val isPrint: Boolean,
    val isFair: Boolean,
    val serialNumber: String,
    val backNumber: Int,
    val createTime: Long,
    val outTime: Long,
    val first_free: FirstFreeFlag?
) : Parcelable {

    /**
     * 列表中是否选中
     */
    @IgnoredOnParcel
    var chosen: Boolean = false

    fun showSpecName(): String = specName ?: ""
}
