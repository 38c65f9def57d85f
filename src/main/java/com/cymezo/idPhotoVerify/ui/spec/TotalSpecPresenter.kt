/*
 * Loads photo specification data over HTTP through the view's httpHelper and turns it into grouped
 * lists for the view. loadSpecs replaces groupResults with the server groups and then calls
 * loadFigures. loadFigures appends a "职业形象照" group built from the figure specs, requests the marry
 * spec, and appends a "结婚照" group before calling showGroups. loadBackgrounds publishes the
 * background list to PhotoComposer and caches scaled background bitmaps. Each loader returns early
 * while no view is attached, and groupResults is shared state written by loadSpecs,
 * FigureSpecMapper and MarryResponseConsumer.
 */
package com.cymezo.idPhotoVerify.ui.spec

import com.cymezo.idPhotoVerify.http.ErrorHandler
import com.cymezo.idPhotoVerify.http.ResponseBodyExtractor
import com.cymezo.idPhotoVerify.model.http.BackgroundResponse
import com.cymezo.idPhotoVerify.model.http.FigureResponse
import com.cymezo.idPhotoVerify.model.http.FigureResult
import com.cymezo.idPhotoVerify.model.http.GroupResult
import com.cymezo.idPhotoVerify.model.http.GroupSpec
import com.cymezo.idPhotoVerify.model.http.MarryResponse
import com.cymezo.idPhotoVerify.model.http.SpecInfo
import com.cymezo.idPhotoVerify.model.http.SingleSpec
import com.cymezo.idPhotoVerify.ui.base.BasePresenter
import com.cymezo.idPhotoVerify.util.BitmapUtils
import com.cymezo.idPhotoVerify.util.ImageLoadRequest
import com.cymezo.idPhotoVerify.util.PhotoComposer
import com.cymezo.idPhotoVerify.util.ToastUtils
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import java.util.concurrent.Callable

class TotalSpecPresenter : BasePresenter<TotalSpecView>() {

    /**
     * Written by MarryResponseConsumer, which can also set it to null; it stays null until a marry
     * response arrives.
     */
    var marryResponse: MarryResponse? = null

    /**
     * Holds the server groups first, then the figure group, then the marry group. Only loadSpecs
     * clears it, so calling loadFigures again on its own appends another figure group.
     */
    var groupResults: MutableList<GroupResult> = ArrayList()

    var figureResults: List<FigureResult> = emptyList()

    /**
     * Fetches one spec by id without showing progress; SingleSpecConsumer shows the spec or the
     * spec error state.
     */
    fun loadSpec(specId:Int){
        view?:return
        view!!.compositeDisposable.add(view!!.httpHelper.getSpec(specId)
                .map(ResponseBodyExtractor<SingleSpec>())
                .compose(ErrorHandler.getSchedulerTransformer<SingleSpec>())
                .doOnTerminate {  }
                .subscribe(SingleSpecConsumer(view!!), SingleSpecErrorConsumer(view!!)))
    }

    /**
     * 加载规格
     */
    fun loadSpecs(refresh:Boolean ? =true) {
        view ?: return

        // The parameter is nullable, and only an explicit true shows progress. A successful group
        // load does not hide it; the marry consumers or the group error consumer do.
        if (refresh == true) view!!.showProgress()

        view!!.compositeDisposable.add(view!!.httpHelper.getGroupSpecs()
                .map(ResponseBodyExtractor<GroupSpec>())
                .compose(ErrorHandler.getSchedulerTransformer<GroupSpec>())
                .doOnTerminate(GroupTerminateAction)
                .subscribe(object : Consumer<GroupSpec> {
                    override fun accept(t: GroupSpec) {
                        // Needs a non-null result list; a missing list throws here.
                        val groups = t.result!!

                        groupResults.clear()
                        groupResults.addAll(groups)

                        // The figure request starts only after the groups are stored, so the
                        // figure and marry groups follow the server groups.
                        loadFigures()
                    }
                }, GroupErrorConsumer(view!!, this, refresh)))
    }

    fun loadBackgrounds(){
        view?:return

        view!!.compositeDisposable.add(view!!.httpHelper.getBackgrounds()
                .map(ResponseBodyExtractor<BackgroundResponse>())
                .compose(ErrorHandler.getSchedulerTransformer<BackgroundResponse>())
                .doOnTerminate(BackgroundTerminateAction)
                .subscribe(object :Consumer<BackgroundResponse>{
                    override fun accept(response: BackgroundResponse) {
                        // The response is stored before caching starts, so PhotoComposer keeps the
                        // list even if loading a bitmap fails.
                        PhotoComposer.backgroundResponse = response
                        cacheBackgrounds(response)
                    }

                }, BackgroundErrorConsumer))

    }

    fun loadFigures(){
        view?:return

        view!!.compositeDisposable.add(view!!.httpHelper
                .getFigureSpecs()
                .map(ResponseBodyExtractor<FigureResponse>())
                .flatMap(FigureSpecMapper(view!!, this))
                .compose(ErrorHandler.getSchedulerTransformer<MarryResponse>())
                .doOnTerminate(FiguresTerminateAction)
                .subscribe(MarryResponseConsumer(view!!, this),MarryErrorConsumer(view!!,this)))
    }

    fun cacheBackgrounds(backgroundResponse: BackgroundResponse){
        // Runs BackgroundBitmapLoader through fromCallable and registers it with the presenter's
        // disposables, not the view's. Errors go to CacheErrorConsumer, which ignores them.
        disposables.add(Observable.fromCallable(BackgroundBitmapLoader(backgroundResponse))
                .compose(ErrorHandler.getSchedulerTransformer<Unit>())
                .doOnSubscribe(SubscribeStartConsumer)
                .doOnTerminate(CacheTerminateAction)
                .subscribe(CacheSuccessConsumer,CacheErrorConsumer))

    }

    class BackgroundBitmapLoader(val backgroundResponse: BackgroundResponse) : Callable<Unit> {
        override fun call() {
            cacheBitmaps()
        }

        private fun cacheBitmaps() {
            // Skips any entry without a url, and any whose name is already cached, so repeated
            // calls download only new backgrounds. A name is required whenever a url is present.
            backgroundResponse.result!!.forEach { background ->
                if (background.url != null && ! PhotoComposer.bitmapsByName.containsKey(background.name)) {
                    PhotoComposer.bitmapsByName.put(background.name!!, BitmapUtils.instance.scaleKeepAspect(100, 100,
                            ImageLoadRequest.loadBitmap(background.url!!)))
                }
            }
        }
    }

    private object BackgroundTerminateAction : Action {
        override fun run() {

        }
    }

    private object SubscribeStartConsumer : Consumer<Disposable> {
        override fun accept(disposable: Disposable) {

        }
    }

    private object CacheTerminateAction : Action {
        override fun run() {
        }
    }

    private object CacheSuccessConsumer : Consumer<Unit> {
        override fun accept(bool: Unit) {
        }
    }

    private object CacheErrorConsumer : Consumer<Throwable> {
        override fun accept(t: Throwable) {
        }
    }

    private object BackgroundErrorConsumer : Consumer<Throwable> {
        override fun accept(t: Throwable) {
        }
    }

    private class MarryErrorConsumer(val view: TotalSpecView, private val presenter: TotalSpecPresenter) : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            // Progress is hidden through presenter.view, which may be null by now. showGroups uses
            // the captured view, so the server and figure groups still appear when the marry
            // request fails.
            presenter.view?.hideProgress()
            view.showGroups()
        }
    }

    private class MarryResponseConsumer(val view: TotalSpecView, private val presenter: TotalSpecPresenter) : Consumer<MarryResponse> {
        override fun accept(marryResponse: MarryResponse?) {
            presenter.view?.hideProgress()
            presenter.marryResponse = marryResponse
            // If the response or its data is null, no marry group is added, but showGroups still
            // runs.
            marryResponse?.data?.let {
                var spec = it.spec
                val params = ArrayList<SpecInfo>()

                // Each size is truncated to an integer before it becomes a string: 35.8 becomes
                // "35". custom_size supplies the pixel size.
                val px = listOf(spec.custom_size[0].toInt().toString(), spec.custom_size[1].toInt().toString())
                val mm = listOf(spec.mm_size[0].toInt().toString(), spec.mm_size[1].toInt().toString())
                // Unlike figure entries, this entry uses a fixed spec id of 9999 and a print flag
                // of true.
                params.add(SpecInfo(null, null,
                        "jpg", "300", true, mm, px, 9999, "结婚照"))

                presenter.groupResults.add(GroupResult("结婚照", "", params))
            }
            view.showGroups()
        }
    }

    private object FiguresTerminateAction : Action {
        //终止执行
        override fun run() {
        }
    }

    private class FigureSpecMapper(private val view: TotalSpecView, private val presenter: TotalSpecPresenter) : Function<FigureResponse, Observable<MarryResponse>> {
        override fun apply(figureResponse: FigureResponse): Observable<MarryResponse> {
            // Keeps the raw figure list for later use; a null result throws here.
            presenter.figureResults = figureResponse.result!!

            val params = ArrayList<SpecInfo>()

            figureResponse.result!!.forEach {
                val px = listOf(it.px_size[0].toInt().toString(), it.px_size[1].toInt().toString())
                val mm = listOf(it.mm_size[0].toInt().toString(), it.mm_size[1].toInt().toString())
                params.add(SpecInfo(null, null, "jpg",
                        "300", it.is_print, mm, px, it.spec_id, it.name))
            }

            // Appended before the marry request, so it comes before the marry group and stays even
            // if that request fails.
            presenter.groupResults.add(GroupResult("职业形象照", "", params))

            // flatMap subscribes to this request, so its failure reaches MarryErrorConsumer.
            return view.httpHelper.getMarrySpec()
                    .map(ResponseBodyExtractor<MarryResponse>())
                    .compose(ErrorHandler.getSchedulerTransformer<MarryResponse>())
        }
    }

    private object GroupTerminateAction : Action {
        //终止执行
        override fun run() {
        }
    }


    private class GroupErrorConsumer(val view: TotalSpecView, private val presenter: TotalSpecPresenter, val refresh: Boolean?) : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            presenter.view?.hideProgress()
            // Shows a toast with the error, then the group error state; no groups are shown.
            ToastUtils.instance.showError(t)
            view.showGroupsError()
        }
    }

    private class SingleSpecConsumer(val view: TotalSpecView) : Consumer<SingleSpec> {
        override fun accept(t: SingleSpec?) {
            // A null spec and a null result are handled the same way: a toast and then
            // showSpecError.
            t?.result?.let { view.showSpec(it) } ?: let {
                ToastUtils.instance.showError(Throwable("规格出错了"))
                view.showSpecError()
            }
        }
    }

    private class SingleSpecErrorConsumer(val view: TotalSpecView) : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            // Unlike SingleSpecConsumer, this sets the error state before showing the toast.
            view.showSpecError()
            ToastUtils.instance.showError(t)
        }
    }
}
