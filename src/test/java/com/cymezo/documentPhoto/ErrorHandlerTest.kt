/*
 * Pins down how ErrorHandler and ResponseBodyExtractor turn server replies and network failures
 * into exceptions and texts. Body codes 200, 209, 447 and 482 pass. A refused request throws
 * HttpException carrying the server's code and error text. A body that is not JSON gives an
 * unknown-error text, with the status added only for 404. Transport failures become
 * InternetException with a connection, timeout or offline text.
 */
package com.cymezo.documentPhoto

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import com.cymezo.idPhotoVerify.App
import com.cymezo.idPhotoVerify.http.ErrorHandler
import com.cymezo.idPhotoVerify.http.HttpException
import com.cymezo.idPhotoVerify.http.InternetException
import com.cymezo.idPhotoVerify.http.ResponseBodyExtractor
import com.cymezo.idPhotoVerify.model.http.BaseResponse
import com.cymezo.idPhotoVerify.util.ToastUtils
import io.reactivex.Observable
import okhttp3.ResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import retrofit2.Response
import retrofit2.adapter.rxjava2.Result
import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

/** Rules of ErrorHandler the session rests on: which server codes pass, and the message each failure shows. */
@RunWith(RobolectricTestRunner::class)
class ErrorHandlerTest : ServerTest() {

    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * mapped requires handleError to throw InternetException for e, and returns the text
     * getErrorMessage gives for that exception.
     */
    private fun mapped(e: Throwable) = ErrorHandler.getErrorMessage(assertThrows(InternetException::class.java) { ErrorHandler.handleError(e) })

    /**
     * Wraps a Retrofit Response in a Result, the way the RxJava2 adapter delivers it, so the
     * extractor runs without a network call.
     */
    private fun <T> extracted(response: Response<T>): T = ResponseBodyExtractor<T>().apply(Result.response(response))

    @Test
    fun serverCodesPassOrThrowTheServersMessage() {
        for (code in listOf(200, 209, 447, 482)) extracted(Response.success(BaseResponse(code)))
        val refused = assertThrows(HttpException::class.java) {
            App.component.httpService().getSpec(999).map(ResponseBodyExtractor()).blockingFirst()
        }
        assertEquals(404, refused.error.code)
        // The message is trimmed before comparing, and the 403 and 404 texts below are compared
        // the same way.
        assertEquals("规格不存在: 999", ErrorHandler.getErrorMessage(refused).trim())
        val forbidden = assertThrows(HttpException::class.java) {
            extracted(Response.error<BaseResponse>(403, ResponseBody.create(null, "{\"code\":403,\"error\":\"无权访问\"}")))
        }
        assertEquals("无权访问", ErrorHandler.getErrorMessage(forbidden).trim())
        val unreadable = assertThrows(HttpException::class.java) { extracted(Response.error<BaseResponse>(404, ResponseBody.create(null, "<html>"))) }
        // The HTML body cannot be read, so the text falls back to the status: 404 gives 未知错误（404）.
        // A 502 with the same body instead throws InternetException with plain 未知错误.
        assertEquals("未知错误（404）", ErrorHandler.getErrorMessage(unreadable).trim())
        val down = assertThrows(InternetException::class.java) { extracted(Response.error<BaseResponse>(502, ResponseBody.create(null, "<html>"))) }
        assertEquals("未知错误", ErrorHandler.getErrorMessage(down))
    }

    @Test
    fun anErrorWithoutMessageIsStillShown() {
        Observable.just(Result.response(Response.success(BaseResponse(500, null))))
            .map(ResponseBodyExtractor()).subscribe({}, ToastUtils::showError)
        // BaseResponse(500, null) carries no message, yet showError must still toast some nonblank
        // text.
        assertTrue(ShadowToast.getTextOfLatestToast().isNotBlank())
    }

    @Test
    fun networkFailuresShowTheirMessages() {
        // With the stub server stopped, the call cannot connect, and it maps to the same text as
        // an unknown host.
        server.stop()
        val refused = assertThrows(InternetException::class.java) {
            App.component.httpService().getSpec(1).map(ResponseBodyExtractor()).blockingFirst()
        }
        assertEquals("服务器连接失败，请稍后重试", ErrorHandler.getErrorMessage(refused))
        assertEquals("服务器连接失败，请稍后重试", mapped(IOException("http://x/", UnknownHostException())))
        assertEquals("服务器连接超时，请稍后重试", mapped(SocketTimeoutException()))
        assertEquals("未知错误", mapped(IllegalStateException("bad json")))
        (app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).allNetworkInfo
            .forEach { shadowOf(it).setConnectionStatus(NetworkInfo.State.DISCONNECTED) }
        // Every network now reports DISCONNECTED. The same timeout that gave the timeout text
        // above now gives the offline text, so connectivity is checked before the exception type.
        assertEquals("网络不可用，请检查网络设置", mapped(SocketTimeoutException()))
    }
}
