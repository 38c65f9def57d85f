package com.cymezo.idPhotoVerify.model.http

/**
 * 一组规格。
 * @property group_name 组名
 * @property group_pic_url 组的图片地址
 * @property specs_info 组内的规格
 */
class GroupResult(
    val group_name: String,
    val group_pic_url: String?,
    val specs_info: MutableList<SpecInfo>?
)
