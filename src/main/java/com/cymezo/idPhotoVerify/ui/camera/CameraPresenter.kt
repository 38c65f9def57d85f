package com.cymezo.idPhotoVerify.ui.camera

import android.annotation.SuppressLint
import android.provider.MediaStore
import com.cymezo.idPhotoVerify.http.ErrorHandler
import com.cymezo.idPhotoVerify.ui.base.BasePresenter
import io.reactivex.Observable

class CameraPresenter : BasePresenter<CameraView>() {

    @SuppressLint("CheckResult")
    fun loadLatestImage() {
        // fromCallable defers the media query until subscription, so it runs on whatever scheduler
        // the transformer sets. A stream can't carry null, so "no image" travels as "" and reaches
        // the view as null.
        val disposable = Observable.fromCallable { findLatestImagePath() ?: "" }
                .compose(ErrorHandler.getSchedulerTransformer())
                .subscribe({ path ->
                    view?.setPhoto(path.ifEmpty { null })
                }, ErrorConsumer.instance)
        // Kept so this subscription is disposed along with the presenter's other ones.
        disposables.add(disposable)
    }

    /** Returns the path of the most recently modified JPEG or PNG image, or null if there is none. */
    private fun findLatestImagePath(): String? {
        val projectionPhotos = arrayOf(MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DATA, MediaStore.Images.Media.SIZE,
                MediaStore.Images.Media.DISPLAY_NAME)

        val selection = "mime_type=? or mime_type=?"
        val selectionArgs = arrayOf("image/jpeg", "image/png")

        // Sorted by DATE_MODIFIED descending, so the first row is the newest JPEG or PNG.
        val cursor = view?.context2!!.contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projectionPhotos, selection, selectionArgs, MediaStore.Images.Media.DATE_MODIFIED + " desc")
        var path: String? = null
        if (cursor != null) {
            // Only the first row is read. An empty cursor leaves path null.
            while (cursor.moveToNext()) {
                val imagePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA))
                path = imagePath
                break
            }
            cursor.close()
        }
        return path
    }
}
