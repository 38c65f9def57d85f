/*
 * Lets the user crop the cached source bitmap to a fixed target pixel size from the intent extras.
 * The width and height labels are placed along the crop frame once the crop view reports its
 * padding. Saving stores the cropped bitmap in CropBitmapCache and opens the finish screen with
 * the size, scale and size limits. CropBitmapCache.sourceImage must be set before this screen
 * starts.
 */
package com.cymezo.idPhotoVerify.ui.crop

import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.KeyCharacterMap
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.ui.base.BaseActivity
import com.cymezo.idPhotoVerify.view.ImageCropView
import com.cymezo.idPhotoVerify.view.NumberView

class ImageCropActivity : BaseActivity() {
    override fun getViewId(): Int {
        return R.layout.activity_image_crop
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On Lollipop and up the content draws behind a transparent status bar; on KitKat a
        // translucent status bar is used instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
            )
            window.statusBarColor = Color.TRANSPARENT
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }
        // Pads the root's bottom by the system's navigation bar height whenever that dimen exists,
        // whether or not a bar is shown. Any lookup failure is ignored and leaves no padding.
        try {
            findViewById<ConstraintLayout>(R.id.root).setPadding(0, 0, 0,
                if (resources.getIdentifier("navigation_bar_height", "dimen", "android") != 0)
                    resources.getDimensionPixelSize(
                        resources.getIdentifier("navigation_bar_height", "dimen", "android"))
                else 0)
        } catch (ignore: Exception) {
        }
        // Target crop size in pixels; the defaults apply only when the extras are absent.
        val width = intent.getIntExtra("width", 295)
        val height = intent.getIntExtra("height", 413)
        // Shown as-is in the text view below and may be null.
        val size =
            intent.getStringExtra("size")
        // The size limits are only forwarded, inside the summary text and as extras.
        val sizeMin = intent.getIntExtra("sizeMin", 1)
        val sizeMax = intent.getIntExtra("sizeMax", 100)
        val specName = intent.getStringExtra("specName")
        val crop = findViewById<ImageCropView>(R.id.crop)
        // The callback receives the crop frame's rectangle. post defers the work until layout is
        // done, so the label's measured height is available.
        crop.setOnPaddingCalculated {
            crop.post {
                findViewById<NumberView>(R.id.xValue).text = "${width}px"
                    findViewById<NumberView>(R.id.yValue).text =
                        "${height}px"
                    val left = it.left.toInt()
                    val top = it.top.toInt()
                    // Example: left 40, top 120, label height 30 gives the width label a top
                    // margin of 90, just above the frame, and the height label a left margin of
                    // 10, just left of it.
                    val xValueHeight = findViewById<NumberView>(R.id.xValue).height
                    findViewById<NumberView>(R.id.xValue).apply {
                        val params = layoutParams as ViewGroup.MarginLayoutParams
                        params.leftMargin = left
                        params.topMargin = top - xValueHeight
                        // Equal left and right margins keep the width label's span symmetric over
                        // the frame, as the equal top and bottom margins do for the height label.
                        params.rightMargin = left
                        layoutParams = params
                    }
                    findViewById<NumberView>(R.id.yValue).apply {
                        val params = layoutParams as ViewGroup.MarginLayoutParams
                        params.leftMargin = left - xValueHeight
                        params.topMargin = top
                        params.bottomMargin = top
                        layoutParams = params
                    }
            }
        }
        crop.setTarget(width, height)
        // Throws if no source image was cached before this screen started.
        crop.image = CropBitmapCache.sourceImage!!
        findViewById<Button>(R.id.reset).setOnClickListener {
            setResultAndExit(0)
        }
        findViewById<Button>(R.id.storage).setOnClickListener {
            // The crop is stored in the cache because the finish screen reads it from there, not
            // from the intent.
            CropBitmapCache.croppedImage = findViewById<ImageCropView>(R.id.crop)
                .croppedImage()
            (Intent(
                this@ImageCropActivity,
                ImageCropFinishActivity::class.java
            ).apply {
                // Summary text such as 295 * 413 px with a 1 - 100 kb range, built from the same
                // values sent as separate extras.
                putExtra(
                    "size",
                    "已修改尺寸：" + width + " * " + height + " px  大小：" + sizeMin + " - " + sizeMax + " kb"
                )
                putExtra("width", width)
                putExtra("height", height)
                // Scale ratio between the crop frame and the target size, as reported by the crop
                // view.
                putExtra(
                    "scale",
                    findViewById<ImageCropView>(R.id.crop)
                        .getTargetScaleRatio()
                )
                putExtra("sizeMin", sizeMin)
                putExtra("sizeMax", sizeMax)
                // Only added when this screen received a spec name.
                if (specName != null) {
                    putExtra("specName", specName)
                }
            }).also {
                // This activity stays open beneath the finish screen.
                startActivity(it)
            }
        }
        findViewById<TextView>(R.id.text).text = size
        findViewById<ImageView>(R.id.back).setOnClickListener {
            onBackPressed()
        }
    }

    /**
     * Reset passes 0, which equals Activity.RESULT_CANCELED, then leaves the screen the same way
     * the back button does.
     */
    private fun setResultAndExit(result: Int) {
        setResult(result)
        onBackPressed()
    }

    /**
     * Returns the system navigation bar height only when the device has neither a permanent menu
     * key nor a hardware back key, and 0 otherwise.
     */
    private fun getNavigationBarHeight(): Int {
        var nbHeight = 0
        val hasMenuKey = ViewConfiguration.get(this).hasPermanentMenuKey()
        val hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK)
        if (!hasMenuKey && !hasBackKey) {
            val resourceId = resources.getIdentifier(
                "navigation_bar_height",
                "dimen", "android"
            )
            // If the dimen is missing, the resource ID is 0 and this call throws.
            nbHeight = resources.getDimensionPixelSize(resourceId)
        }
        return nbHeight
    }
}
