/*
 * Checks a picked photo against the passed spec, shows pass or fail, then lets the user check
 * another photo or go take a new one. initEvent reads spec, attaches the presenter, wires both
 * buttons and starts a pick at once. The ImageChecker callbacks stash and crop the bitmap, then
 * send the spec id and the key to presenter.checkPhoto. The result comes back through showResult,
 * which stores it, sets isOk and reveals the buttons. After that, isOk decides both the shown
 * texts and where resultButton leads.
 */
package com.cymezo.idPhotoVerify.ui.detection

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.model.http.CheckResult
import com.cymezo.idPhotoVerify.ui.camera.CameraActivity
import com.cymezo.idPhotoVerify.ui.camera.ImageChecker
import com.cymezo.idPhotoVerify.ui.camera.ImageCheckerActivity
import com.cymezo.idPhotoVerify.util.ShareHelper
import com.cymezo.idPhotoVerify.view.dialog.ShareDialog

class DetectActivity : ImageCheckerActivity(), DetectView {

    private var presenter: DetectPresenter? = null
    private var checkResult: CheckResult? = null
    private lateinit var shareDialog: ShareDialog
    /**
     * Stays false until the first showResult; reloadView and checkOrTake both branch on it.
     */
    private var isOk = false

    /**
     * A pass picks another photo to check on this screen, while a fail opens CameraActivity with
     * the same spec so a new photo can be taken.
     */
    private fun checkOrTake() {
        if (isOk) {
            selectCheckedPhoto()
        } else {
            val intent = Intent(this, CameraActivity::class.java)
            intent.putExtra("spec", spec)
            startActivity(intent)
        }
    }

    private fun loadMore() {
        val intent = Intent(this, DetectDetailActivity::class.java)
        intent.putExtra("spec", spec)
        // loadMore stays hidden until showResult has set checkResult, so this extra is filled when
        // the click happens.
        intent.putExtra("check result", checkResult)
        startActivity(intent)
    }

    private fun reloadView() {
        if (isOk) {
            findViewById<ImageView>(R.id.resultImage).setImageResource(R.drawable.pass_img)
            findViewById<TextView>(R.id.resultText).text = "检测通过，照片合格"
            findViewById<TextView>(R.id.resultText).setTextColor(this.resources.getColor(R.color.check_ok))
            findViewById<Button>(R.id.resultButton).text = "继续检测另一张照片"
        } else {
            findViewById<ImageView>(R.id.resultImage).setImageResource(R.drawable.fail_img)
            findViewById<TextView>(R.id.resultText).text = "检测不通过，照片不合格"
            findViewById<TextView>(R.id.resultText).setTextColor(this.resources.getColor(R.color.check_fail))
            findViewById<Button>(R.id.resultButton).text = "去拍合格的证件照"
        }
    }

    override fun getViewId(): Int {
        return R.layout.activity_detection_result
    }

    override fun initEvent() {
        setTitle(getString(R.string.detection_result_title))
        presenter = DetectPresenter()
        presenter!!.attachView(this)
        spec = intent.getParcelableExtra("spec")
        findViewById<Button>(R.id.resultButton).setOnClickListener {
            checkOrTake()
        }
        findViewById<TextView>(R.id.loadMore).setOnClickListener {
            loadMore()
        }
        selectCheckedPhoto()
    }

    /**
     * Registers both one-shot listeners before every pick, so each photo picked here is checked
     * instead of going on to the ID photo making.
     */
    private fun selectCheckedPhoto() {
        // Clears itself after the first key, so a later key doesn't start a second check from this
        // registration. Needs spec set in initEvent, or spec!! throws.
        ImageChecker.afterCheckAction = {
            presenter?.checkPhoto(spec!!.photoParams.specId, it)
            ImageChecker.afterCheckAction = null
        }
        ImageChecker.onGotBitmap = {
            DetectImageHolder.bitmap = it
            ImageChecker.detectcrop(this, it)
            ImageChecker.onGotBitmap = null
        }
        selectPhoto()
    }

    override fun initUI() {
        // Kept hidden until showResult shows them, so neither acts before a result exists.
        findViewById<Button>(R.id.resultButton).visibility = View.GONE
        findViewById<TextView>(R.id.loadMore).visibility = View.GONE
        shareDialog = ShareDialog(this, {ShareHelper.shareAppLink(this)})
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the attachView call in initEvent.
        presenter?.detachView()
    }

    override fun showResult(result: CheckResult) {
        checkResult = result
        // Throws if check is null; a false check selects the fail texts and the camera branch.
        isOk = result.check!!
        reloadView()
        findViewById<Button>(R.id.resultButton).visibility = View.VISIBLE
        findViewById<TextView>(R.id.loadMore).visibility = View.VISIBLE
        // The share dialog opens after every result, whether it passed or failed.
        shareDialog.show()
    }
}
