/*
 * RxJava concatMap step used after account cancellation: it ignores the response it receives and
 * blanks the stored user id and AppConfig's user key. It then returns a request for a new user
 * key, with the body extracted and ErrorHandler's scheduler transformer applied. The blanking runs
 * synchronously when apply is called, before the request is subscribed, so the stores stay blank
 * if that request fails.
 */
package com.cymezo.idPhotoVerify.ui.settings

import com.cymezo.idPhotoVerify.App
import com.cymezo.idPhotoVerify.AppConfig
import com.cymezo.idPhotoVerify.http.ErrorHandler
import com.cymezo.idPhotoVerify.http.ResponseBodyExtractor
import com.cymezo.idPhotoVerify.model.http.BaseResponse
import com.cymezo.idPhotoVerify.model.http.UserKey
import com.cymezo.idPhotoVerify.util.PrefsStore
import io.reactivex.Observable
import io.reactivex.functions.Function

object UserKeyMapper : Function<BaseResponse, Observable<UserKey>> {

    override fun apply(it: BaseResponse): Observable<UserKey> {
        PrefsStore.instance.userId = ""
        AppConfig.getConfig().setUserKey("")
        return App.instance.component
                .httpService()
                .userKey()
                .map(ResponseBodyExtractor<UserKey>())
                .compose(ErrorHandler.getSchedulerTransformer())
    }
}
