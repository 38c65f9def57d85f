/*
 * Edits the ID photo held by PhotoComposer and keeps the preview in step with each change. The
 * user picks a backdrop from the spec's colours, sets a level per beauty item with a SeekBar, and
 * dresses the photo in clothes loaded through ClothesPresenter. Each change writes the composer's
 * shared state (beauty params or back bitmap) and then rebuilds the preview with
 * buildBackdropPaper. "下一步" sends the spec id, backdrop hex, beauty key map and image key through
 * AlgorithmRequester, and the preview opens once the photo is made. initUI attaches the presenter,
 * and onDestroy detaches it and disposes the requester.
 */
package com.cymezo.idPhotoVerify.ui.edit

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cymezo.idPhotoVerify.AppConfig
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.http.ErrorHandler
import com.cymezo.idPhotoVerify.model.http.AlgorithmRequest
import com.cymezo.idPhotoVerify.model.http.Backdrop
import com.cymezo.idPhotoVerify.model.http.Cloth
import com.cymezo.idPhotoVerify.model.http.Clothes
import com.cymezo.idPhotoVerify.model.http.Spec
import com.cymezo.idPhotoVerify.ui.base.BaseActivity
import com.cymezo.idPhotoVerify.util.AlgorithmRequester
import com.cymezo.idPhotoVerify.util.ImageLoadRequest
import com.cymezo.idPhotoVerify.util.PhotoComposer
import com.cymezo.idPhotoVerify.util.ToastUtils
import com.cymezo.idPhotoVerify.view.colorlist.ColorListView
import io.reactivex.Observable
import java.util.HashMap

/**
 * The ID-photo editor: backdrop colour, beauty levels and clothes on the photo ImageChecker made
 * (PhotoComposer's current bitmap). "下一步" has the server make the photo with the chosen backdrop
 * and beauty, then opens AppConfig.previewActivity.
 */
class PictureEditActivity : BaseActivity(), ClothesView {

    private lateinit var spec: Spec
    private lateinit var imageKey: String

    private var backdrops: List<Backdrop> = emptyList()
    /**
     * Index into backdrops; it starts at 0 and may point past an empty list, so every read uses
     * getOrNull.
     */
    private var backdropIndex = 0

    // Level of each beauty item by its key (an item with children by the parent's name).
    private val beautifyLevels = HashMap<String, Int>()
    /**
     * The item the SeekBar edits; it stays null until an item is tapped, and the SeekBar changes
     * nothing before that.
     */
    private var beautifyItem: BeautifyItem? = null
    private lateinit var beautifyAdapter: BeautifyAdapter

    private var clothes: List<Cloth> = emptyList()
    private var cloth: Cloth? = null
    /**
     * Null until the clothes have loaded; undress then skips clearing a selection.
     */
    private var clothAdapter: ClothAdapter? = null

    private val presenter = ClothesPresenter()
    private val requester = AlgorithmRequester()

    override fun getViewId(): Int = R.layout.activity_picture_edit

    override fun initUI() {
        setTitle("照片编辑")
        spec = intent.getParcelableExtra<Spec>("spec")!!
        imageKey = intent.getStringExtra("image key")!!
        // Clothes and beauty from an earlier photo are dropped.
        PhotoComposer.clearBack()
        PhotoComposer.setBeautifyParams(null)
        // On this early return no listener is set and the presenter is never attached.
        if (PhotoComposer.getCurrentBitmap() == null) {
            ToastUtils.showError(Throwable("图片获取失败，请重新制作"))
            finish()
            return
        }

        // A null colour list becomes empty; showImage then draws nothing, and onNextPressed sends
        // an empty hex.
        backdrops = spec.photoParams.backgroundColor ?: emptyList()
        findViewById<ColorListView>(R.id.backdropList).setColors(backdrops, R.layout.color_item_middle_rect, { position: Int ->
            backdropIndex = position
            showImage()
        }, backdropIndex)

        beautifyAdapter = BeautifyAdapter(this)
        beautifyAdapter.setOnItemClickListener { item: BeautifyItem -> selectBeautify(item) }
        findViewById<RecyclerView>(R.id.beautifyList).apply {
            layoutManager = LinearLayoutManager(this@PictureEditActivity, RecyclerView.HORIZONTAL, false)
            adapter = beautifyAdapter
        }
        findViewById<SeekBar>(R.id.beautifySeek).setOnSeekBarChangeListener(BeautifyLevelListener())

        findViewById<View>(R.id.backdropTab).setOnClickListener { showPanel(R.id.backdropList) }
        findViewById<View>(R.id.beautifyTab).setOnClickListener { showPanel(R.id.beautifyPanel) }
        findViewById<View>(R.id.clothTab).setOnClickListener {
            showPanel(R.id.clothPanel)
            // The load runs only while the list is empty, so a failed or empty result is retried
            // on the next tap.
            if (clothes.isEmpty()) presenter.loadClothes()
        }
        findViewById<View>(R.id.noCloth).setOnClickListener { undress() }

        presenter.attachView(this)
        showPanel(R.id.backdropList)
        showImage()
    }

    override fun setNextAction() {
        setNext("下一步")
        setNextEnabled(true)
    }

    override fun onNextPressed() {
        // If no backdrop exists at the index, an empty hex is sent.
        val hex = backdrops.getOrNull(backdropIndex)?.startColor ?: ""
        cut(spec, hex, beautifyKeyMap(), ::toPreview)
    }

    private fun toPreview() {
        startActivity(Intent(this, AppConfig.previewActivity)
                .putExtra("spec", spec)
                .putExtra("backNumber", backdropIndex)
                .putExtra("clothed", cloth != null))
    }

    /**
     * Has the server make this spec's photo on the backdrop colour [value] with the beauty
     * [params]; [callback] runs once the photo is made and downloaded. A failure opens the
     * CutErrorHandler dialog, whose retry calls this again.
     */
    fun cut(spec: Spec, value: String, params: HashMap<*, *>, callback: () -> Unit) {
        showLoading("图片制作中...")
        // The shared requester gets new callbacks on each call, so a retry replaces the earlier
        // ones.
        requester.bitmapCallback = {
            hideLoading()
            callback()
        }
        // The handler gets the same arguments, so its retry repeats this exact request.
        requester.errorCallback = CutErrorHandler(this, spec, value, params, callback)
        // onNextPressed passes the HashMap<String, Int> from beautifyKeyMap, so the cast holds for
        // that call.
        @Suppress("UNCHECKED_CAST")
        requester.process(AlgorithmRequest(
                user_size = spec.photoParams.specId,
                app_secret = "",
                keyMap = params as HashMap<String, Int>,
                backdrop_hex = value,
                has_support = false,
                key = imageKey))
    }

    private fun showPanel(id: Int) {
        // Exactly one listed panel is shown; an id outside the list hides all three.
        for (panel in listOf(R.id.backdropList, R.id.beautifyPanel, R.id.clothPanel)) {
            findViewById<View>(panel).visibility = if (panel == id) View.VISIBLE else View.GONE
        }
    }

    /**
     * The photo on the chosen backdrop, with the beauty levels set so far.
     */
    private fun showImage() {
        val backdrop = backdrops.getOrNull(backdropIndex) ?: return
        showImage(PhotoComposer.buildBackdropPaper(backdrop, this, spec))
    }

    override fun showImage(bitmap: Bitmap) {
        findViewById<ImageView>(R.id.image).setImageBitmap(bitmap)
    }

    private fun selectBeautify(item: BeautifyItem) {
        beautifyItem = item
        findViewById<SeekBar>(R.id.beautifySeek).apply {
            visibility = View.VISIBLE
            // SeekBar progress starts at 0, so the range is shifted by minValue: min -5 and max 5
            // give max 10, and a stored level of 2 gives progress 7.
            max = item.maxValue - item.minValue
            // An item with no stored level starts at minValue, which is progress 0.
            progress = (beautifyLevels[levelKey(item)] ?: item.minValue) - item.minValue
        }
    }

    /**
     * All children of a parent share one level, stored under the parent's name.
     */
    private fun levelKey(item: BeautifyItem) = if (item.children == null) item.key else item.name

    private fun setBeautifyLevel(item: BeautifyItem, level: Int) {
        beautifyLevels[levelKey(item)] = level
        // The composer's params are updated before the preview is rebuilt.
        PhotoComposer.setBeautifyParams(beautifyKeyMap())
        showImage()
    }

    /**
     * The beauty levels by engine key; a parent item gives its level to each of its children.
     */
    private fun beautifyKeyMap(): HashMap<String, Int> {
        val levels = HashMap<String, Int>()
        for (each in BeautifyItems.items) {
            // Items the user never set are left out of the map.
            val value = beautifyLevels[levelKey(each)] ?: continue
            // forEach returns Unit when children exist, so put runs only when children is null.
            each.children?.forEach { levels[it.key] = value } ?: levels.put(each.key, value)
        }
        // The scaled values are copied into a HashMap, the type cut takes.
        return HashMap(BeautifyItems.scaleValues(levels))
    }

    private inner class BeautifyLevelListener : SeekBar.OnSeekBarChangeListener {
        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
            val item = beautifyItem
            // fromUser skips the progress set in selectBeautify, so opening an item stores no
            // level.
            if (fromUser && item != null) setBeautifyLevel(item, item.minValue + progress)
        }

        override fun onStartTrackingTouch(seekBar: SeekBar) {}

        override fun onStopTrackingTouch(seekBar: SeekBar) {}
    }

    override fun showClothes(clothes: Clothes) {
        // A null result becomes empty, and the next cloth tab tap loads again.
        this.clothes = clothes.result ?: emptyList()
        // Categories are the part of each clothes key before its first "_".
        val categories = this.clothes.map { it.clothesKey.substringBefore('_') }.distinct()
        // The first category is shown at the start; with no clothes, clothesOf(null) matches
        // nothing, because substringBefore never returns null.
        val clothAdapter = ClothAdapter(this, clothesOf(categories.firstOrNull()), disposables)
        clothAdapter.onSelectListener = { dressUp(it) }
        this.clothAdapter = clothAdapter
        findViewById<RecyclerView>(R.id.clothList).apply {
            layoutManager = LinearLayoutManager(this@PictureEditActivity, RecyclerView.HORIZONTAL, false)
            adapter = clothAdapter
        }
        val categoryAdapter = ClothCategoryAdapter(this, categories)
        categoryAdapter.action = { position ->
            clothAdapter.setData(clothesOf(categories[position]))
            clothAdapter.clearSelection()
        }
        findViewById<RecyclerView>(R.id.clothCategoryList).apply {
            layoutManager = LinearLayoutManager(this@PictureEditActivity, RecyclerView.HORIZONTAL, false)
            adapter = categoryAdapter
        }
    }

    private fun clothesOf(category: String?) = clothes.filter { it.clothesKey.substringBefore('_') == category }

    override fun showError(error: Throwable) {
        ToastUtils.showError(error)
    }

    /**
     * Draws the clothes picture across the bottom of the photo; the dressed photo becomes the
     * composer's current bitmap.
     */
    private fun dressUp(cloth: Cloth) {
        disposables.add(Observable.fromCallable { ImageLoadRequest.loadBitmap(cloth.url) }
                .compose(ErrorHandler.getSchedulerTransformer())
                .doOnSubscribe { showLoading() }
                .doOnTerminate { hideLoading() }
                .subscribe({ clothBitmap ->
                    PhotoComposer.clearBack()
                    val person = PhotoComposer.getCurrentBitmap()!!
                    // A mutable ARGB_8888 copy is needed for Canvas, and the person bitmap itself
                    // is left untouched.
                    val dressed = person.copy(Bitmap.Config.ARGB_8888, true)
                    // The clothes are scaled to the photo width with their aspect kept: a 600x300
                    // picture on a 400-wide photo is 200 high and drawn from person.height - 200
                    // down to the bottom.
                    val height = clothBitmap.height * person.width / clothBitmap.width
                    Canvas(dressed).drawBitmap(clothBitmap, null,
                            Rect(0, person.height - height, person.width, person.height), Paint(Paint.FILTER_BITMAP_FLAG))
                    PhotoComposer.setBackBitmap(dressed)
                    // cloth is set only after drawing succeeds, so the "clothed" extra matches the
                    // photo.
                    this.cloth = cloth
                    showImage()
                }, { showError(it) }))
    }

    private fun undress() {
        cloth = null
        clothAdapter?.clearSelection()
        PhotoComposer.clearBack()
        showImage()
    }

    /**
     * Releases the presenter and the requester, whose callbacks hold this activity, together with
     * the screen.
     */
    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
        requester.dispose()
    }
}
