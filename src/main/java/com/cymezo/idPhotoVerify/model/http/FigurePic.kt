package com.cymezo.idPhotoVerify.model.http

/**
 * PicResponse 的结果。
 * @property pose_pic 制作好的图片地址
 */
class FigurePic(val pose_pic: String)
