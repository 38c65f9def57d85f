/*
 * Shows spec groups in one list and the specs of the chosen group in a second list, then sends a
 * tapped spec either to a camera screen or to a spec detail screen. Group, figure and marriage
 * data come from the AppConfig cache when it holds groups; otherwise the presenter loads them and
 * hands them back through showGroups, which writes them into that cache. A marriage or figure spec
 * first asks for camera and then storage permission, and takePic starts the matching camera. Any
 * other spec is loaded by id, and the presenter answers with showSpec or showSpecError.
 * isHandlingTap blocks further spec taps until showSpecError, onResume or a caught exception
 * clears it.
 */
package com.cymezo.idPhotoVerify.ui.spec

import android.Manifest
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cymezo.idPhotoVerify.AppConfig
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.model.CountClick
import com.cymezo.idPhotoVerify.model.http.FigureResult
import com.cymezo.idPhotoVerify.model.http.SpecInfo
import com.cymezo.idPhotoVerify.model.http.Spec
import com.cymezo.idPhotoVerify.ui.base.BaseActivity
import com.cymezo.idPhotoVerify.ui.camera.CameraFigureActivity
import com.cymezo.idPhotoVerify.ui.camera.CameraMarryActivity
import com.cymezo.idPhotoVerify.util.LogHelper
import com.cymezo.idPhotoVerify.util.PermissionHelper.RequestCodes
import com.cymezo.idPhotoVerify.util.requestPermission
import com.umeng.analytics.MobclickAgent

class TotalSpecActivity : BaseActivity(), TotalSpecView {
    private var presenter: TotalSpecPresenter? = null
    private var adapter: GroupCardAdapter? = null
    private var figureSpec: FigureResult? = null
    private var adPosition = 0
    /**
     * Set on the first accepted spec tap, so a second tap cannot start another load or permission
     * request while one is in progress.
     */
    private var isHandlingTap = false
    private var specAdapter: PhotoSpecAdapter? = null
    /**
     * Holds the group adapter's selection as it was before the latest group tap, so that row can
     * be redrawn without its highlight.
     */
    private var previousIndex = -1
    private var activitySwitch = 1

    /**
     * Spec list shown by PhotoSpecAdapter; spec taps index into it, so it must be the same list
     * the adapter is showing.
     */
    var specs_info: MutableList<SpecInfo> = ArrayList()

    override
    fun showSpecError(){
        isHandlingTap = false
    }

    override fun getViewId(): Int {
        MobclickAgent.onEvent(this,CountClick.SearchSpecInfo.key)

        return R.layout.activity_totalspec
    }

    override fun initEvent() {
        presenter = TotalSpecPresenter()
        presenter!!.attachView(this)
        // A null or empty group cache makes the presenter fetch the groups; a cached list is
        // reused below.
        if (AppConfig.getGroupResults() == null || AppConfig.getGroupResults().isEmpty()) {
            presenter!!.loadSpecs()
        } else {
            // Cached lists skip the network load. showGroups runs before initRVAdapter, so its
            // adapter calls find null adapters and do nothing. specs_info is already set to the
            // first group when PhotoSpecAdapter is built.
            presenter!!.groupResults = AppConfig.getGroupResults()
            presenter!!.figureResults = AppConfig.getFigureResults()
            presenter!!.marryResponse = AppConfig.getMarryResponse()
            showGroups()
        }
        presenter!!.loadBackgrounds()
        // Builds the adapters from presenter.groupResults and specs_info, so both must be set
        // before this call.
        initRVAdapter()

        findViewById<LinearLayout>(R.id.middle).setOnClickListener {
            simpleStart(SearchActivity::class.java)
        }
    }

    override fun initUI() {
        activitySwitch = intent.getIntExtra("activity_switch", 1)
        val manager = LinearLayoutManager(this)
        // A config type containing "PRODUCTION_DOCUMENT" gives a horizontal group strip and a
        // two-column spec grid; any other type stacks both lists vertically.
        if (AppConfig.getConfig().getType().contains("PRODUCTION_DOCUMENT")) {
            manager.orientation = LinearLayoutManager.HORIZONTAL
            findViewById<RecyclerView>(R.id.speclist).layoutManager = GridLayoutManager(this, 2)
            setTitle("证件照全部分类")
        } else {
            manager.orientation = LinearLayoutManager.VERTICAL
            findViewById<RecyclerView>(R.id.speclist).layoutManager = LinearLayoutManager(this)
            setTitle(getString(R.string.total_photo_title))
        }
        findViewById<RecyclerView>(R.id.groupList).layoutManager = manager
    }


    override fun onDestroy() {
        super.onDestroy()
        presenter?.detachView()
    }

    override fun onResume() {
        super.onResume()
        // Coming back from a camera or detail screen clears the tap guard, so a new spec can be
        // chosen.
        isHandlingTap = false
    }

    private fun initRVAdapter() {
        adapter = GroupCardAdapter(this, presenter!!.groupResults)
        // A group tap swaps in that group's specs and redraws two rows. For example, with
        // selectedPosition 2 and a tap on 5, rows 2 and 5 are rebound; -1 means no row was
        // selected, so only the new row is redrawn.
        adapter?.setOnItemClickListener{
            specs_info = presenter!!.groupResults[it].specs_info!!
            specAdapter?.setData(specs_info)
            specAdapter?.notifyDataSetChanged()
            previousIndex = adapter?.selectedPosition!!
            if (previousIndex != -1) {
                adapter?.notifyItemChanged(previousIndex)
            }
            adapter?.selectedPosition = it
            adapter?.notifyItemChanged(it)
        }
        val view = findViewById<RecyclerView>(R.id.groupList)
        view.adapter = adapter
        specAdapter = PhotoSpecAdapter(this, specs_info)
        specAdapter?.setOnItemClickListener {
            if (!isHandlingTap) {
                isHandlingTap = true
                // Cleared on every tap so that takePic cannot reuse a figure spec from an earlier
                // tap when this tap is for the marriage photo.
                figureSpec = null
                // id 9999 with this name is the marriage photo entry
                if (specs_info[it].specId == 9999 && specs_info[it].specName.contains("结婚照")) {
                    try {
                        permissionHelper.requestPermission(RequestCodes.CAMERA_REQUEST,
                                Manifest.permission.CAMERA, {
                            checkPermissionWrite()
                        }, { }, { toSystemSettings() }, getString(R.string.permission_camera))
                    } catch (e: Exception) {
                        isHandlingTap = false
                    }
                // ids above 10000 are figure specs taken with the figure camera
                } else if (specs_info[it].specId > 10000) {
                    try {
                        // figureResults is read at the same position as specs_info. A null list or
                        // an index outside it throws, and the catch below frees the tap guard.
                        figureSpec = presenter?.figureResults?.get(it)!!
                        permissionHelper.requestPermission(RequestCodes.CAMERA_REQUEST,
                                Manifest.permission.CAMERA, {
                            checkPermissionWrite()
                        }, { }, { toSystemSettings() }, getString(R.string.permission_camera))
                    } catch (e: Exception) {
                        isHandlingTap = false
                    }
                } else {
                    // Plain specs are fetched by id; success reaches showSpec and failure reaches
                    // showSpecError.
                    presenter?.loadSpec(specs_info[it].specId)
                }
            }
        }
        findViewById<RecyclerView>(R.id.speclist).adapter = specAdapter
    }

    private fun checkPermissionWrite() {
        // Asked only after camera permission is granted; takePic runs only once storage permission
        // is granted too.
        permissionHelper.requestPermission(RequestCodes.STORAGE_WRITE_REQUEST,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, {
            takePic()
        }, {
        }, { toSystemSettings() }, "需要使用文件权限用来制作证件照的照片")
    }

    private fun takePic() {
        // A set figureSpec means a figure spec was tapped. Otherwise a stored marriage response
        // opens the marriage camera. If neither holds, no screen is started.
        if (figureSpec != null) {
            MobclickAgent.onEvent(this,CountClick.GoTakePhoto.key)

            val intent = Intent(this, CameraFigureActivity::class.java)
            intent.putExtra("spec", figureSpec)
            startActivity(intent)
        } else if (presenter?.marryResponse != null) {
            MobclickAgent.onEvent(this,CountClick.GoTakePhoto.key)

            val intent = Intent(this, CameraMarryActivity::class.java)
            intent.putExtra("spec", presenter?.marryResponse!!.data?.spec)
            startActivity(intent)
        }
    }


    override fun showGroups() {
        LogHelper.logAndroid("show")

        // Only a non-empty result is written to AppConfig, so an empty list is fetched again on
        // the next visit.
        if (presenter!!.groupResults.isNotEmpty()) {
            AppConfig.setGroupResults(presenter?.groupResults!!)
            AppConfig.setFigureResults(presenter?.figureResults!!)
            AppConfig.setMarryResponse(presenter?.marryResponse)

            findViewById<RelativeLayout>(R.id.empty).visibility = View.GONE
            findViewById<RecyclerView>(R.id.speclist).visibility = View.VISIBLE
            findViewById<RecyclerView>(R.id.groupList).visibility = View.VISIBLE
            // Preselects the first group's specs. The adapter calls are safe calls because this
            // also runs from initEvent before the adapters exist.
            specs_info =  presenter!!.groupResults[0].specs_info!!
            specAdapter?.setData(specs_info)
            specAdapter?.notifyDataSetChanged()
            adapter?.notifyDataSetChanged()

        } else {
            findViewById<RelativeLayout>(R.id.empty).visibility = View.VISIBLE
            findViewById<TextView>(R.id.empty_txt).text = "分类列表为空"
            findViewById<RecyclerView>(R.id.speclist).visibility = View.GONE
            findViewById<RecyclerView>(R.id.groupList).visibility = View.GONE
            findViewById<ImageView>(R.id.emptyImg).setImageResource(R.drawable.no_data)
        }
    }

    /**
     * Hides the spec list and turns the message text into a retry control that repeats the group
     * load.
     */
    override fun showGroupsError() {

        findViewById<RelativeLayout>(R.id.empty).visibility = View.VISIBLE
        findViewById<TextView>(R.id.empty_txt).text = "网络连接失败，请刷新重试~"
        findViewById<RecyclerView>(R.id.speclist).visibility = View.GONE
        findViewById<ImageView>(R.id.emptyImg).setImageResource(R.drawable.no_net)
        findViewById<TextView>(R.id.empty_txt).setOnClickListener {
            presenter?.loadSpecs()
        }
    }

    override fun showSpec(spec: Spec) {
        // A config type containing "DOCUMENT_PHOTO" opens NewSpecInfoActivity, and any other type
        // opens SpecInfoActivity. Both get the loaded spec and activity_switch 1.
        if (AppConfig.getConfig().getType().contains("DOCUMENT_PHOTO")) {

            val intent = Intent(this, NewSpecInfoActivity::class.java)
            intent.putExtra("spec", spec)
            intent.putExtra("activity_switch", 1)
            startActivity(intent)
        } else {
            val intent = Intent(this, SpecInfoActivity::class.java)
            intent.putExtra("spec", spec)
            intent.putExtra("activity_switch", 1)
            startActivity(intent)
        }
    }


}
