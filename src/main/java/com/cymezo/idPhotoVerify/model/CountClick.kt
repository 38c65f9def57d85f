/*
 * Each constant's key, not its Kotlin name, is the reported event id; the keys are snake_case
 * forms of the names.
 */
package com.cymezo.idPhotoVerify.model

/**
 * 统计点击事件，key 为上报给统计平台的事件 id。
 */
enum class CountClick(val key: String) {
    Home("home"),
    HomeCrop("home_crop"),
    HomeReplaceBackground("home_replace_background"),
    SearchSpecInfo("search_spec_info"),
    GoTakePhoto("go_take_photo"),
    PayCropPhoto("pay_crop_photo"),
    CameraShoot("camera_shoot"),
    CameraAlbum("camera_album")
}
