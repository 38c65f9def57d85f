/*
 * Builds its content in code as a single ImageView that keeps the picture's aspect ratio and fits
 * it inside the dialog. The picture id has to be given through setImage between getInstance and
 * show, because onCreateView reads it only when the view is created.
 */
package com.cymezo.idPhotoVerify.view.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.annotation.DrawableRes
import androidx.fragment.app.DialogFragment

/**
 * Shows one example picture; a tap closes it.
 */
class ImageDialog : DialogFragment() {

    /**
     * Zero means no picture has been set; onCreateView then leaves the ImageView empty.
     */
    @DrawableRes
    private var image = 0

    companion object {
        fun getInstance(): ImageDialog = ImageDialog()
    }

    /**
     * Call before show().
     */
    fun setImage(@DrawableRes image: Int) {
        this.image = image
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return ImageView(inflater.context).apply {
            adjustViewBounds = true
            scaleType = ImageView.ScaleType.FIT_CENTER
            if (image != 0) setImageResource(image)
            setOnClickListener { dismiss() }
        }
    }
}
