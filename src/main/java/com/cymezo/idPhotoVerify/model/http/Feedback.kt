package com.cymezo.idPhotoVerify.model.http

/**
 * 意见反馈。
 * @property contact 联系方式
 * @property images 随反馈上传的图片的 key，发送前由 FeedbackPresenter 填入
 */
class Feedback(val content: String, val contact: String) {
    var images: List<String>? = null
}
