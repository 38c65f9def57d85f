/*
 * Lists the photo specs fetched from the server and opens the camera screen for the one tapped.
 * initEvent attaches an adapter over specLists, then requests the specs and the backgrounds. The
 * spec result refills specLists and switches between the list and an error view that shows either
 * no results or no network; that view's button repeats the request. A tap stores the spec and asks
 * for camera permission, then storage write permission, then passes the spec to
 * CameraFigureActivity. The backgrounds are stored on PhotoComposer, and their images are
 * prefetched while a loading view shows.
 */
package com.cymezo.idPhotoVerify.ui.spec

import android.Manifest
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.http.ErrorHandler
import com.cymezo.idPhotoVerify.http.InternetException
import com.cymezo.idPhotoVerify.http.ResponseBodyExtractor
import com.cymezo.idPhotoVerify.model.CountClick
import com.cymezo.idPhotoVerify.model.http.BackgroundResponse
import com.cymezo.idPhotoVerify.model.http.FigureResult
import com.cymezo.idPhotoVerify.ui.base.BaseActivity
import com.cymezo.idPhotoVerify.ui.camera.CameraFigureActivity
import com.cymezo.idPhotoVerify.util.PermissionHelper.RequestCodes
import com.cymezo.idPhotoVerify.util.PhotoComposer
import com.cymezo.idPhotoVerify.util.requestPermission
import com.umeng.analytics.MobclickAgent
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer

class FigureListActivity : BaseActivity() {


    /**
     * The adapter is built over this same list instance, so it is refilled in place with clear and
     * addAll rather than replaced, and the adapter sees the new items after notifyDataSetChanged.
     */
    var specLists: MutableList<FigureResult> = mutableListOf()

    private var adapter: FigureSpecAdapter? = null
    private lateinit var errorRoot: View
    /**
     * Set on each item tap before any permission request, so takePic sends the spec tapped last.
     */
    private lateinit var spec: FigureResult


    /**
     * Reached only from the first callback of the camera request, so the camera screen opens only
     * after both requests take their first callback; the third callback opens system settings.
     */
    private fun checkPermissionWrite() {
        permissionHelper.requestPermission(RequestCodes.STORAGE_WRITE_REQUEST,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            {
                takePic()
            },
            {

            },
            {
                toSystemSettings()
            },
            getString(R.string.permission_save_photo))
    }


    private fun initRVAdapter() {
        adapter = FigureSpecAdapter(this, specLists)
        adapter?.setOnItemClickListener {
            spec = specLists[it]
            // Separate request codes keep the camera and storage requests apart.
            permissionHelper.requestPermission(RequestCodes.CAMERA_REQUEST,
                Manifest.permission.CAMERA,
                {
                    checkPermissionWrite()
                },
                {
                },
                {
                    toSystemSettings()
                },
                getString(R.string.permission_camera)
            )

        }
        // Called from initEvent before the spec request is sent, so the adapter is attached while
        // specLists is still empty and is refreshed later by showResultList.
        val recyclerView = findViewById<RecyclerView>(R.id.specList)
        recyclerView.adapter = adapter
    }


    private fun takePic() {
        spec?.let {
            MobclickAgent.onEvent(this, CountClick.GoTakePhoto.key)
            val intent = Intent(this, CameraFigureActivity::class.java)
            // The chosen spec travels to the camera screen as an extra under the key "spec".
            intent.putExtra("spec", spec)
            startActivity(intent)
        }
    }


    /**
     * Prefetches the images of the given backgrounds. The loading view appears on subscribe and
     * hides on completion or error, the Unit result is dropped, and a failure only shows a toast.
     * The subscription joins disposables.
     */
    fun recreate(backgroundResponse: BackgroundResponse) {
        disposables.add(Observable.fromCallable(PrefetchBitmapsTask(backgroundResponse))
            .compose(ErrorHandler.getSchedulerTransformer())
            .doOnSubscribe(ShowLoadingOnSubscribe)
            .doOnTerminate(HideLoadingOnTerminate)
            .subscribe(NoOpConsumer, RecreateErrorHandler))
    }


    override fun getViewId() = run {
        MobclickAgent.onEvent(this, CountClick.SearchSpecInfo.key)
        R.layout.activity_figure
    }

    override fun initEvent() {
        // Retry button: repeats the initial spec request below, with the same handling.
        findViewById<Button>(R.id.errorButton)?.setOnClickListener {

            disposables.add(httpHelper.getFigureSpecs()
                .map(ResponseBodyExtractor())
                .compose(ErrorHandler.getSchedulerTransformer())
                .subscribe({
                    val result = it.result!!
                    specLists.clear()
                    specLists.addAll(result)
                    if (specLists.size == 0) {
                        showErrorFlow()
                    } else {
                        showResultList()
                    }
                }, {
                    if (it is InternetException) {
                        showErrorNetFlow()
                    } else {
                        showErrorFlow()
                    }
                }))
        }
        //获取照片规格
        initRVAdapter()
        disposables.add(httpHelper.getFigureSpecs()
            .map(ResponseBodyExtractor())
            .compose(ErrorHandler.getSchedulerTransformer())
            .subscribe({
                // Clears the list before adding, so a retry replaces the old items instead of
                // appending to them.
                val result = it.result!!
                specLists.clear()
                specLists.addAll(result)
                // For example, an empty result array gives size 0 and the no-results view, while
                // three specs give the list.
                if (specLists.size == 0) {
                    showErrorFlow()
                } else {
                    showResultList()
                }
            }, {
                // Only InternetException leads to the no-network view; any other failure shows the
                // no-results view.
                if (it is InternetException) {
                    showErrorNetFlow()
                } else {
                    showErrorFlow()
                }
            })
        )


        disposables.add(httpHelper.getBackgrounds()
            .map(ResponseBodyExtractor())
            .compose(ErrorHandler.getSchedulerTransformer())
            .subscribe({
                // Stored on PhotoComposer before the prefetch starts; the prefetch then fills
                // PhotoComposer's bitmap cache from this same response.
                PhotoComposer.backgroundResponse = it
                recreate(it)
            }, ErrorReporter)
        )
    }

    override fun initUI() {
        val layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        val recyclerView = findViewById<RecyclerView>(R.id.specList)
        recyclerView.layoutManager = layoutManager
        errorRoot = findViewById(R.id.error_root)





        setTitle("选择形象照规格")
    }


    /**
     * Hides the error view and shows the list; notifyDataSetChanged makes the adapter redraw from
     * the refilled specLists.
     */
    fun showResultList() {
        errorRoot.visibility = View.GONE
        val recyclerView = findViewById<RecyclerView>(R.id.specList)
        recyclerView.visibility = View.VISIBLE
        adapter?.notifyDataSetChanged()
    }


    /**
     * Hides the list and fills the shared error view with the no-results text and image.
     */
    fun showErrorFlow() {
        val recyclerView = findViewById<RecyclerView>(R.id.specList)
        recyclerView.visibility = View.GONE


        errorRoot.visibility = View.VISIBLE

        val hint = findViewById<TextView>(R.id.hint)
        hint.text = "没有找到您要的证件照规格"
        val imageView = findViewById<ImageView>(R.id.error_root_image_view)
        imageView.setImageResource(R.drawable.no_search_result)
    }


    /**
     * Same error view as showErrorFlow, but with the no-network text and image.
     */
    fun showErrorNetFlow() {
        val recyclerView = findViewById<RecyclerView>(R.id.specList)
        recyclerView.visibility = View.GONE

        errorRoot.visibility = View.VISIBLE

        val hint = findViewById<TextView>(R.id.hint)
        hint.text = "网络连接失败，请刷新重试"
        val imageView = findViewById<ImageView>(R.id.error_root_image_view)
        imageView.setImageResource(R.drawable.no_net)
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * The loading view is shown while the backgrounds are prefetched (see recreate).
     */
    private val ShowLoadingOnSubscribe = Consumer<Disposable> { showLoading() }

    /**
     * Runs on both completion and error of the prefetch, so the loading view is hidden either way.
     */
    private val HideLoadingOnTerminate = Action { hideLoading() }

    /**
     * A failed prefetch is only reported as a toast; the spec list stays usable.
     */
    private val RecreateErrorHandler: Consumer<Throwable> = ErrorReporter
}
