/*
 * Drives an order's photo extraction screen: it gets an Order either from setData or by fetching
 * it with orderId, then fills the URL lists that the save, copy, print and email actions read.
 * loadExtractPhotoInfo gates the data: it runs its callback at once when an order is already held,
 * and otherwise fetches the order, calls loadData, then runs the callback. Every Rx subscription
 * goes into disposables, and every UI update goes through the nullable view, so calls made while
 * no view is attached are skipped. setOrderInfo or setData must run first, because orderId is used
 * in requests and file names.
 */
package com.cymezo.idPhotoVerify.ui.order

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import com.cymezo.idPhotoVerify.AppConfig
import com.cymezo.idPhotoVerify.http.ErrorHandler
import com.cymezo.idPhotoVerify.http.ResponseBodyExtractor
import com.cymezo.idPhotoVerify.model.http.BaseResponse
import com.cymezo.idPhotoVerify.model.http.CustomData
import com.cymezo.idPhotoVerify.model.http.EmailRequest
import com.cymezo.idPhotoVerify.model.http.Order
import com.cymezo.idPhotoVerify.model.http.PrintResponse
import com.cymezo.idPhotoVerify.model.http.SingleOrderResult
import com.cymezo.idPhotoVerify.ui.base.BasePresenter
import com.cymezo.idPhotoVerify.util.ImageLoadRequest
import com.cymezo.idPhotoVerify.util.ImageUtils
import com.cymezo.idPhotoVerify.util.LogHelper
import com.cymezo.idPhotoVerify.util.ToastUtils
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import java.io.File
import java.io.IOException

class ExtractPicPresenter : BasePresenter<OrderView>() {
    /**
     * The values -1 and -2 make loadData call onDataLoaded instead of showLoading.
     */
    private var specId: Int = 0
    var order: Order? = null
        private set
    private var orderId: String = ""
    private var extractCode: String = ""
    /**
     * Holds the same list object as order.url, set by loadData, and it is what gets shown.
     */
    private var shownUrls: List<String> = ArrayList()
    /**
     * loadData fills this with the normal URLs followed by the print URLs, so the print files get
     * the higher numbers in their names.
     */
    private var saveUrls = mutableListOf<String>()
    /**
     * Gets the URLs of every urlExtra entry whose type contains "high_definition".
     */
    private var hdUrls = mutableListOf<String>()

    /**
     * 设置orderId和specId
     */
    fun setOrderInfo(orderId: String, specId: Int) {
        this.orderId = orderId
        this.specId = specId
    }


    /**
     * 加载提取证件照数据后保存证件照
     */
    fun save(type: Int? = 0, isauto: Boolean = false) {
        // Goes through loadExtractPhotoInfo so that an order set by setData is saved without a
        // network call.
        loadExtractPhotoInfo { saveIdPhoto(type, isauto) }
    }


    /**
     * 保存证件照, type为0时保存普通照片, 否则保存高清照片
     */
    private fun saveIdPhoto(type: Int? = 0, isauto: Boolean = false) {
        ImageUtils.createCacheDir()
        if (view == null) return
        disposables.add(
                Observable.fromIterable(if (type==0) saveUrls.indices else hdUrls.indices)
                        .concatMap { index ->
                            Observable.fromCallable {
                                if (type == 0) {
                                    val url = saveUrls[index]
                                    saveImage(url, index, type)
                                } else {
                                    val url = hdUrls[index]
                                    saveImage(url, index, type)
                                }
                            }.compose(ErrorHandler.getSchedulerTransformer())
                        }
                        .compose(ErrorHandler.getSchedulerTransformer())
                        .doOnSubscribe { _ -> view?.showMessage("正在下载证件照") }
                        .doOnTerminate { view?.hideProgress() }
                        .subscribe(NoOpConsumer, SaveImageErrorConsumer, object : Action {
                            override fun run() {
                                if (isauto) {
                                    ToastUtils.showLong("自动保存成功")
                                } else {
                                    view?.onRefresh()
                                }
                                view?.hideLoading()
                            }
                        })
        )
    }

    @Throws(IOException::class)
    private fun saveImage(url: String, index: Int, type: Int? = 0) {
        // For example, orderId "A1" with type 1 and index 0 gives "高清_A1_1.jpg", while type 0 with
        // index 2 gives "A1_3.jpg".
        var imgName = if (type != 0) "高清_$orderId" else orderId
        imgName += "_" + (index + 1) + ".jpg"
        val imgFile = File(AppConfig.config.cacheDir, imgName)
        val imgPath = imgFile.absolutePath
        ImageLoadRequest.downloadTo(url, imgPath)
        // The media scan needs the view's context, so it is skipped while no view is attached,
        // even though the file is already written.
        view?.let {
            ImageUtils.scanMediaFile(imgFile, it.context2)
        }
    }

    /**
     * 提取数据
     */
    private fun loadData(order: Order) {
        this.order = order
        if (specId == -1 || specId == -2) {
            view?.onDataLoaded()
        } else {
            view?.showLoading()
        }
        // A null code becomes placeholder text, so extractCode is never blank after loadData. The
        // blank check in copyExtractInfo therefore only catches the state before any order has
        // loaded.
        extractCode = if (order.extractionCode != null) order.extractionCode else "没有提取码喔~"
        shownUrls = order.url
        saveUrls.addAll(order.url)
        // Only urlExtra entries with a non-null type are checked. Entries are not de-duplicated,
        // so repeated URLs are saved more than once.
        if (order.urlExtra != null && !order.urlExtra.isEmpty()) {
            order.urlExtra.forEach {
                if (it.type != null && it.type.contains("high_definition")) {
                    hdUrls.addAll(it.urls)
                }
            }
        }
        if (order.isPrint) {
            // Print URLs are added after the normal ones.
            saveUrls.addAll(order.urlPrint!!)
        }
        view?.showUrls(shownUrls)
    }

    fun showExtractCodeMessage() {
        view?.showMessage2(extractCode)
    }

    /**
     * 复制链接
     */
    fun copyExtractInfo() {
        // extractCode starts as "", so this branch fails until loadData has run.
        if (extractCode.isNotBlank()) {
            val clipboard = view!!.context2
                    .getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clip = ClipData.newPlainText("url&code",
                    "提取地址：www.extract-site.example/t\n提取码: $extractCode")
            clipboard.primaryClip = clip
            view?.hideLoading()
            ToastUtils.showShort("复制成功")
        } else {
            ToastUtils.showShort("页面加载失败")
        }
    }

    fun setData(order: Order) {
        // Takes orderId and specId from the order itself, which replaces any values given to
        // setOrderInfo.
        this.order = order
        this.orderId = order.orderId
        this.specId = order.specId
        loadData(order)
    }

    /**
     * position is not used here; it is passed back unchanged to showPrintResult with the result.
     * The call does nothing unless both a view and an order are present.
     */
    fun fetchPlatformParams(position: Int) {
        val attachedView = view ?: return
        val order = this.order ?: return
        // isFair is sent as 1 or 0.
        disposables.add(attachedView.httpHelper
                .requestPrint(order.serialNumber, if (order.isFair) 1 else 0)
                .map(ResponseBodyExtractor())
                .compose(ErrorHandler.getSchedulerTransformer())
                .doOnSubscribe(Consumer<Disposable> {
                    view?.showProgress()
                })
                .doOnTerminate(Action {
                    view?.hideProgress()
                })
                .subscribe(Consumer { result: PrintResponse ->
                    view?.showPrintResult(result, position, order)
                },
                        PrintErrorConsumer))
    }

    /**
     * 发送邮件
     */
    fun sendEmail(address: String, theme: String, mainBody: String, sendMeStatus: Boolean) {
        var data: CustomData? = null
        // When sendMeStatus is true, no custom subject or body is sent, and data stays null.
        if (!sendMeStatus) {
            data = CustomData(theme, mainBody)
        }
        val request = EmailRequest(false, address, data)
        val attachedView = view
        if (attachedView != null) {
            // The email is keyed by orderId, not by the held order.
            disposables.add(attachedView.httpHelper
                    .sendEmail(orderId, request)
                    .map(ResponseBodyExtractor())
                    .compose(ErrorHandler.getSchedulerTransformer())
                    .doOnSubscribe { _ -> view?.showMessage("正在发送邮件...") }
                    .doOnTerminate { view?.hideProgress() }
                    .subscribe(EmailSentConsumer, EmailErrorConsumer))
        }
    }

    /**
     * 从服务器加载提取证件照数据
     */
    fun loadExtractPhotoInfo(action: (() -> Unit)? = null) {
        // When the order is already loaded, the action runs synchronously and no request is made.
        if (order!=null) {
                action?.invoke()
            return
        }
        val attachedView = view
        // Without a view, nothing is fetched and the action never runs.
        if (attachedView != null) {
            disposables.add(attachedView.httpHelper
                    .getSingleBackOrder(orderId)
                    .map(ResponseBodyExtractor())
                    .compose(ErrorHandler.getSchedulerTransformer())
                    .doOnSubscribe { _ -> view?.showProgress() }
                    .doOnTerminate { view?.hideProgress() }
                    .subscribe(Consumer { result: SingleOrderResult ->
                        loadData(result.result!!)
                        // Runs after loadData, so saveUrls and hdUrls are filled before the
                        // action, for example saveIdPhoto, reads them.
                        action?.invoke()
                    }, LoadOrderErrorConsumer))
        }
    }

    /**
     * Each stateless consumer is a single object that all subscriptions share.
     */
    private object PrintErrorConsumer : Consumer<Throwable> {

        override fun accept(throwable: Throwable) {
            ToastUtils.showError(throwable)
        }
    }

    private object LoadOrderErrorConsumer : Consumer<Throwable> {

        override fun accept(throwable: Throwable) {
            ToastUtils.showError(throwable)
        }
    }

    /**
     * Drops the Unit result of each saveImage call; only errors and completion matter.
     */
    private object NoOpConsumer : Consumer<Unit> {

        override fun accept(unit: Unit) {}
    }

    private object SaveImageErrorConsumer : Consumer<Throwable> {

        override fun accept(throwable: Throwable) {
            // Shows one generic message to the user and logs the real error for diagnosis.
            ToastUtils.showLong("图片保存失败")
            LogHelper.logError(throwable)
        }
    }

    private object EmailSentConsumer : Consumer<BaseResponse> {

        override fun accept(baseResponse: BaseResponse) {
            // The response content is ignored; reaching this consumer is itself the success
            // signal.
            ToastUtils.showShort("发送成功~请到邮箱查看~~")
        }
    }

    private object EmailErrorConsumer : Consumer<Throwable> {

        override fun accept(throwable: Throwable) {
            // Shows the error from the failed email request.
            ToastUtils.showError(throwable)
        }
    }
}
