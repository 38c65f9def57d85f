/*
 * Shows a bottom panel that previews the composed photo on one background or on all backgrounds,
 * with a price for each choice before payment. initView must run first: it stores the spec and
 * position and, when PhotoComposer has a background list, builds the list adapter. showStorage
 * then slides the panel in, wires the two PreviewSwitchView toggles and sets up the pay button.
 * The toggles switch between a single ImageView and a zoomed horizontal list. showStoragePrice
 * reads the toggles' state, and onHide and onCommit report back to the owner.
 */
package com.cymezo.idPhotoVerify.view

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.LinearSnapHelper
import com.cymezo.idPhotoVerify.AppConfig
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.model.http.FigureResult
import com.cymezo.idPhotoVerify.ui.base.BaseView
import com.cymezo.idPhotoVerify.ui.order.ZoomManager
import com.cymezo.idPhotoVerify.ui.preview.BackgroundPreviewAdapter
import com.cymezo.idPhotoVerify.util.BitmapUtils
import com.cymezo.idPhotoVerify.util.FormatUtils
import com.cymezo.idPhotoVerify.util.PhotoComposer
import com.cymezo.idPhotoVerify.util.ToastUtils
import com.cymezo.idPhotoVerify.util.animateTranslateY
import com.cymezo.idPhotoVerify.util.formatCents
import kotlin.jvm.JvmOverloads

class FigurePreviewPopup @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr) {

    init {
        View.inflate(context, R.layout.preview_figure_popup, this)
        findViewById<ImageView>(R.id.hide).setOnClickListener {
            hide(300)
        }
    }

    var onHide: (() -> Unit)? = null
    /**
     * Receives whether the cloth switch is checked and whether the all-backgrounds option is
     * checked, both read when the button is tapped.
     */
    var onCommit: ((cloth: Boolean,isBatch: Boolean) -> Unit)? = null
    /**
     * Assigned only when initView finds a background list. showImageList and the backgrounds click
     * both use it, so they fail if that list was null.
     */
    private lateinit var adapter: BackgroundPreviewAdapter;
    /**
     * Index into PhotoComposer.backgroundResponse.result that picks the background shown in single
     * mode.
     */
    private var position: Int = 0;

    private lateinit var spec: FigureResult

    fun showCloth(show: Boolean? = true) {
        // A null argument throws at show!!, and the default shows the region.
        findViewById<ConstraintLayout>(R.id.extraRegion).visibility = if (show!!) View.VISIBLE else View.GONE;
    }

    private fun show() {
        // Translating to 0 puts the panel back at its laid-out place, while hide translates it
        // down by its own height.
        this.animateTranslateY(0, 300)
    }

    fun hide(duration: Int) {
        this.animateTranslateY(this.height, duration)
        onHide?.invoke();
    }

    private fun showAll() {
        findViewById<PreviewSwitchView>(R.id.single).uncheck()
        findViewById<PreviewSwitchView>(R.id.backgrounds).check()
        showImageList()
        showStoragePrice();
    }

    private fun showImage(bitmap: Bitmap) {
        findViewById<ImageView>(R.id.image).visibility = View.VISIBLE;
        findViewById<ImageView>(R.id.image).setImageBitmap(bitmap);
        // Without a layout manager the RecyclerView lays out no items, which empties the list.
        // showImageList restores one.
        findViewById<RecyclerView>(R.id.images).layoutManager = null;
    }

    private fun showImageList() {
        findViewById<ImageView>(R.id.image).visibility = View.GONE;
        findViewById<RecyclerView>(R.id.images).layoutManager = ZoomManager(context, RecyclerView.HORIZONTAL);
        // Posting waits until the new layout manager has laid out the list before scrolling. The
        // target is min(2, itemCount / 2), so 5 items go to index 2, 3 items to 1 and 1 item to 0.
        findViewById<RecyclerView>(R.id.images).post {
            findViewById<RecyclerView>(R.id.images).smoothScrollToPosition(Math.min(2, adapter.itemCount / 2))
        }
    }

    private fun showSingle() {
        findViewById<PreviewSwitchView>(R.id.single).check()
        findViewById<PreviewSwitchView>(R.id.backgrounds).uncheck()
        // Scales the bitmap stored under result[position]'s name to currentBitmap's width and
        // height, then passes it to buildBeautyPaper. A missing entry throws at !!.
        showImage(PhotoComposer.buildBeautyPaper(BitmapUtils.instance.scaleNonUniform(PhotoComposer.currentBitmap!!.width,
            PhotoComposer.currentBitmap!!.height, PhotoComposer.bitmapsByName[PhotoComposer.backgroundResponse!!.result!![position].name]!!)))
        showStoragePrice();
    }

    private fun showStoragePrice() {
        // Reads the toggle state, so callers update the check states before calling this.
        val isBatch = findViewById<PreviewSwitchView>(R.id.backgrounds).checked;
        findViewById<PreviewSwitchView>(R.id.single).initView(AppConfig.config.price,
            if (spec.is_print)
                "（单张电子照+排版电子照）"
            else
                "（电子照）"
        )
        // The third argument grows with the number of backgrounds, so 4 backgrounds give 1200.
        findViewById<PreviewSwitchView>(R.id.backgrounds)
            .initView(AppConfig.config.backgroundPrice, "（" + PhotoComposer.bitmapsByName.size + "种背景色）",
                PhotoComposer.bitmapsByName.size * 300)

        // The button shows the background price when the backgrounds toggle is checked and the
        // single price otherwise, both through formatCents.
        findViewById<TextView>(R.id.actionText).text = "¥" + (if (isBatch) {
            AppConfig.config.backgroundPrice
        } else {
            AppConfig.config.price
        }).formatCents() + " 支付"
    }

    /**
     * Must precede showStorage, because showStoragePrice reads spec.
     */
    fun initView(spec: FigureResult, position: Int, view: BaseView) {
        this.spec = spec;
        this.position = position;
        findViewById<TextView>(R.id.title).text = spec.name;
        val rs = PhotoComposer.backgroundResponse?.result;
        if (rs != null) {
            adapter = BackgroundPreviewAdapter(context, rs, view)
            findViewById<RecyclerView>(R.id.images).adapter = adapter;
            // Snaps each scroll so a single item settles in place.
            LinearSnapHelper().attachToRecyclerView(findViewById<RecyclerView>(R.id.images))
        } else {
            // On this path adapter stays unassigned.
            ToastUtils.instance.showError(Throwable("数据获取失败，请重新制作"))
        }
    }

    fun showStorage() {
        findViewById<ConstraintLayout>(R.id.mustChooseRegion).visibility = View.VISIBLE;
        show()
        // Single starts checked. Each listener acts only when its switch is unchecked, so tapping
        // the active option does not rebuild the preview.
        findViewById<PreviewSwitchView>(R.id.single).check()
        findViewById<PreviewSwitchView>(R.id.single).setOnClickListener({
            if (!findViewById<PreviewSwitchView>(R.id.single).checked) {
                showSingle()
            }
        })

        val rs = PhotoComposer.backgroundResponse!!.result!!;
        // The all-backgrounds option is offered only when there is more than one background.
        if (rs.size > 1) {
            // 合成所有背景色并预览
            findViewById<PreviewSwitchView>(R.id.backgrounds).visibility = View.VISIBLE;
            findViewById<ImageView>(R.id.discountIcon).visibility = View.VISIBLE;
            findViewById<PreviewSwitchView>(R.id.backgrounds).setOnClickListener({
                if (!findViewById<PreviewSwitchView>(R.id.backgrounds).checked) {
                    // Composes every background first, and only then switches to the list through
                    // the callback.
                    adapter.composeBackgrounds {
                        showAll()
                    }
                }
            })
            // 查看单个尺寸
            showSingle()
        } else {
            // 合成单个背景色并预览
            findViewById<PreviewSwitchView>(R.id.backgrounds).visibility = View.GONE;
            findViewById<ImageView>(R.id.discountIcon).visibility = View.GONE;
            // With one background, position must still be a valid index into rs.
            showImage(PhotoComposer.buildBeautyPaper(BitmapUtils.instance.scaleNonUniform(PhotoComposer.currentBitmap!!.width, PhotoComposer.currentBitmap!!.height, PhotoComposer.bitmapsByName[rs[position].name]!!)))
        }

        showStoragePrice()
        findViewById<TextView>(R.id.actionText)
            .setOnClickListener({
                onCommit?.invoke(findViewById<PreviewSwitchView>(R.id.cloth).checked,findViewById<PreviewSwitchView>(R.id.backgrounds).checked);
            })
    }
}
