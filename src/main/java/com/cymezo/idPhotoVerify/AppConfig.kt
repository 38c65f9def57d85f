/*
 * Holds process-wide app state: the settings object, result data passed between screens, and the
 * activity classes used for navigation. The with* methods set one field each and return the object
 * so setup calls can be chained. config, backSplash and mainClass have no default and must be set
 * before they are read. The other activity classes start with defaults that callers can replace.
 */
package com.cymezo.idPhotoVerify

import com.cymezo.idPhotoVerify.config.AppSettings
import com.cymezo.idPhotoVerify.model.http.FigureResult
import com.cymezo.idPhotoVerify.model.http.GroupResult
import com.cymezo.idPhotoVerify.model.http.MarryResponse
import com.cymezo.idPhotoVerify.ui.base.BaseActivity
import com.cymezo.idPhotoVerify.ui.order.HuaweiOrderActivity
import com.cymezo.idPhotoVerify.ui.order.OrderListSelectActivity
import com.cymezo.documentPhoto.main.HuaweiFigurePreviewActivity
import com.cymezo.documentPhoto.main.HuaweiMarryPreviewActivity
import com.cymezo.documentPhoto.main.HuaweiPreviewActivity

object AppConfig {
    lateinit var config: AppSettings
    /**
     * The setter swaps the reference, so anyone holding the old list does not see the new
     * contents.
     */
    var groupResults: MutableList<GroupResult> = ArrayList()
    /**
     * Null until setMarryResponse or a direct assignment stores a response.
     */
    var marryResponse: MarryResponse? = null
    /**
     * Starts as an empty read-only list.
     */
    var figureResults = emptyList<FigureResult>()

    /**
     * Reading either lateinit class before its with* call throws
     * UninitializedPropertyAccessException.
     */
    lateinit var backSplash: Class<out BaseActivity>
    lateinit var mainClass: Class<out BaseActivity>
    var orderListSelectActivity: Class<out BaseActivity> = OrderListSelectActivity::class.java
    var previewActivity: Class<out BaseActivity> = HuaweiPreviewActivity::class.java
    var marryPreviewActivity: Class<out BaseActivity> = HuaweiMarryPreviewActivity::class.java
    var figurePreviewActivity: Class<out BaseActivity> = HuaweiFigurePreviewActivity::class.java
    var huaweiOrderActivity: Class<out BaseActivity> = HuaweiOrderActivity::class.java

    // Other names callers use for config and for the members above.
    val instance: AppSettings get() = config

    @JvmName("configFn")
    fun getConfig() = config

    @JvmName("instanceFn")
    fun getInstance() = config

    @JvmName("mainClassFn")
    fun getMainClass() = mainClass

    @JvmName("groupResultsFn")
    fun getGroupResults() = groupResults

    @JvmName("setGroupResultsFn")
    fun setGroupResults(groupResults: MutableList<GroupResult>) {
        this.groupResults = groupResults
    }

    @JvmName("figureResultsFn")
    fun getFigureResults() = figureResults

    @JvmName("setFigureResultsFn")
    fun setFigureResults(figureResults: List<FigureResult>) {
        this.figureResults = figureResults
    }

    @JvmName("marryResponseFn")
    fun getMarryResponse() = marryResponse

    @JvmName("setMarryResponseFn")
    fun setMarryResponse(marryResponse: MarryResponse?) {
        this.marryResponse = marryResponse
    }

    /**
     * Must run before App.onCreate, whose regToWX reads config.wechatAppId.
     */
    fun withConfig(config: AppSettings): AppConfig {
        this.config = config
        return this
    }

    fun withOrderListSelectActivity(orderListSelectActivity: Class<out BaseActivity>):AppConfig {
        this.orderListSelectActivity = orderListSelectActivity
        return this
    }

    fun withMainClass(mainClass: Class<out BaseActivity>):AppConfig {
        this.mainClass = mainClass
        return this
    }

    fun withHuaweiOrderActivity(huaweiOrderActivity: Class<out BaseActivity>):AppConfig {
        this.huaweiOrderActivity = huaweiOrderActivity
        return this
    }

    fun withBackSplash(backSplash: Class<out BaseActivity>):AppConfig {
        this.backSplash = backSplash
        return this
    }

    fun withPreviewActivity(previewActivity: Class<out BaseActivity>):AppConfig {
        this.previewActivity = previewActivity
        return this
    }

    fun withFigurePreviewActivity(figurePreviewActivity: Class<out BaseActivity>): AppConfig {
        this.figurePreviewActivity = figurePreviewActivity
        return this
    }

    fun withMarryPreviewActivity(marryPreviewActivity: Class<out BaseActivity>): AppConfig {
        this.marryPreviewActivity = marryPreviewActivity
        return this
    }

}
