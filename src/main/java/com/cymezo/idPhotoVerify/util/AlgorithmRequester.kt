/*
 * Sends a photo-processing request to the API service and turns the reply into a Bitmap for
 * bitmapCallback, or turns any failure into a call to errorCallback. process takes the direct path
 * and checks the reply with ResultValidator. requestTask starts a task and, once it has a task id,
 * polls it through ResponseFilter and RetryDelay until a result or an error comes back. Both paths
 * end in fetchImage, which records the result keys and loads the first result's image. Every
 * subscription goes into one CompositeDisposable, so dispose stops the chain at any stage.
 */
package com.cymezo.idPhotoVerify.util

import android.graphics.Bitmap
import com.cymezo.idPhotoVerify.App
import com.cymezo.idPhotoVerify.http.ErrorHandler
import com.cymezo.idPhotoVerify.http.ImageLoadException
import com.cymezo.idPhotoVerify.http.ResponseBodyExtractor
import com.cymezo.idPhotoVerify.model.http.AlgorithmRequest
import com.cymezo.idPhotoVerify.model.http.AlgorithmResult
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable

class AlgorithmRequester {

    /**
     * Shared by process, requestTask, pollTask and fetchImage. clear() cancels them all but leaves
     * the container usable for later calls.
     */
    private val disposable = CompositeDisposable()
    var bitmapCallback: ((Bitmap) -> Unit)? = null
    var errorCallback: ((Throwable) -> Unit)? = null
    /**
     * fetchImage fills this with the key of each result entry, in order. It is emptied first, so
     * it holds only the latest result's keys.
     */
    var keys = mutableListOf<String>()

    /** Cancels every running request and poll, so none calls back into a closed screen. */
    fun dispose() = disposable.clear()

    fun process(request: AlgorithmRequest) {
        disposable.add(App.instance.apiService().processNoWait(request)
                .map(ResponseBodyExtractor())
                .compose(ErrorHandler.getSchedulerTransformer())
                .map(ResultValidator)
                .compose(ErrorHandler.getSchedulerTransformer())
                .subscribe(
                        { algorithmResult ->
                            //直接处理结果
                            fetchImage(algorithmResult)
                        }, { e ->
                    errorCallback?.invoke(e)
                }
                ))
    }

    fun requestTask(request: AlgorithmRequest) {
        disposable.add(App.instance.apiService().startTask(request)
                .map(ResponseBodyExtractor())
                .compose(ErrorHandler.getSchedulerTransformer())
                .subscribe({ task ->
                    if (task.task_id == null) {
                        // A reply without task_id ends here, with its error text as the message,
                        // and no polling starts.
                        errorCallback?.invoke(Throwable(task.error))
                    } else {
                        pollTask(task.task_id)
                    }
                }, { e ->
                    errorCallback?.invoke(e)
                }
                ))
    }

    private fun pollTask(taskId: String) {
        // Each poll gets a fresh RetryDelay, and so its own count of 29 retries per task.
        disposable.add(App.instance.apiService().queryTaskResult(taskId)
                .map(ResponseBodyExtractor())
                .flatMap(ResponseFilter)
                .retryWhen(RetryDelay())
                .compose(ErrorHandler.getSchedulerTransformer())
                .subscribe({ algorithmResult ->
                    if (algorithmResult.code == 200) {
                        fetchImage(algorithmResult)
                    } else {
                        errorCallback?.invoke(Throwable(algorithmResult.error))
                    }
                }, { e ->
                    errorCallback?.invoke(e)
                }
                ))
    }

    private fun fetchImage(algorithmResult: AlgorithmResult) {
        disposable.add(Observable.fromCallable {
            keys.clear()
            algorithmResult.result?.forEach {
                keys.add(it.key)
            }
            // Only the first result's imageUrl is loaded. A null or empty result list throws here
            // and reaches errorCallback wrapped as ImageLoadException, the same way a failed
            // download does.
            ImageLoadRequest.loadBitmap(algorithmResult.result!![0].imageUrl)
        }
                .compose(ErrorHandler.getSchedulerTransformer())
                .subscribe({
                    bitmapCallback?.invoke(it)
                }, { e ->
                    errorCallback?.invoke(ImageLoadException(e))
                }))
    }

}
