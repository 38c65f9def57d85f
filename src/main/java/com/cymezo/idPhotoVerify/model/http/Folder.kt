package com.cymezo.idPhotoVerify.model.http

/**
 * 相册的一个文件夹。
 */
class Folder(val name: String?, val images: List<GalleryImage>?)
