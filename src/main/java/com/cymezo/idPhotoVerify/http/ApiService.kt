/*
 * Declares the app's backend endpoints as a Retrofit interface, with paths resolved against the
 * base URL of the Retrofit instance that creates it. Nearly every method returns
 * Observable<Result<T>>, so a network failure or an HTTP error status arrives as a Result value
 * rather than through onError. Callers unwrap that value, for example with ResponseBodyExtractor.
 * getUserKeyCall is the one method that returns a plain Call, which the caller runs itself with
 * execute or enqueue. Some flows take two calls: a POST returns a task id, and a GET with that id
 * fetches the result, as in cutout_beauty_cut/async and wedding_photo.
 */
package com.cymezo.idPhotoVerify.http

import com.cymezo.idPhotoVerify.model.http.AdResponse
import com.cymezo.idPhotoVerify.model.http.AigcTaskResult
import com.cymezo.idPhotoVerify.model.http.AlgorithmRequest
import com.cymezo.idPhotoVerify.model.http.AlgorithmResult
import com.cymezo.idPhotoVerify.model.http.BackResponse
import com.cymezo.idPhotoVerify.model.http.BackgroundResponse
import com.cymezo.idPhotoVerify.model.http.BaseResponse
import com.cymezo.idPhotoVerify.model.http.ChangeBackgroundCutResult
import com.cymezo.idPhotoVerify.model.http.ChangeBackgroundResult
import com.cymezo.idPhotoVerify.model.http.CheckRequest
import com.cymezo.idPhotoVerify.model.http.CheckResult
import com.cymezo.idPhotoVerify.model.http.Clothes
import com.cymezo.idPhotoVerify.model.http.Configurations
import com.cymezo.idPhotoVerify.model.http.ConfirmOrderRequest
import com.cymezo.idPhotoVerify.model.http.ConfirmedOrder
import com.cymezo.idPhotoVerify.model.http.CropRequest
import com.cymezo.idPhotoVerify.model.http.CropResult
import com.cymezo.idPhotoVerify.model.http.EmailRequest
import com.cymezo.idPhotoVerify.model.http.FaqResult
import com.cymezo.idPhotoVerify.model.http.Feedback
import com.cymezo.idPhotoVerify.model.http.FigureRequest
import com.cymezo.idPhotoVerify.model.http.FigureResponse
import com.cymezo.idPhotoVerify.model.http.FigureSerialNumberRequest
import com.cymezo.idPhotoVerify.model.http.FigureSerialNumberResponse
import com.cymezo.idPhotoVerify.model.http.FirstFree
import com.cymezo.idPhotoVerify.model.http.FreeOrder
import com.cymezo.idPhotoVerify.model.http.GroupSpec
import com.cymezo.idPhotoVerify.model.http.HotSpecs
import com.cymezo.idPhotoVerify.model.http.HuaweiPayRespone
import com.cymezo.idPhotoVerify.model.http.HuaweiRequest
import com.cymezo.idPhotoVerify.model.http.ImageKey
import com.cymezo.idPhotoVerify.model.http.Info
import com.cymezo.idPhotoVerify.model.http.LoginRequest
import com.cymezo.idPhotoVerify.model.http.LoginResult
import com.cymezo.idPhotoVerify.model.http.LoginWechatRequest
import com.cymezo.idPhotoVerify.model.http.MarryResponse
import com.cymezo.idPhotoVerify.model.http.MarrySerialNumberRequest
import com.cymezo.idPhotoVerify.model.http.MarrySerialNumberResponse
import com.cymezo.idPhotoVerify.model.http.MultiOssUrls
import com.cymezo.idPhotoVerify.model.http.MultiUrls
import com.cymezo.idPhotoVerify.model.http.Orders
import com.cymezo.idPhotoVerify.model.http.OssParams
import com.cymezo.idPhotoVerify.model.http.Paid
import com.cymezo.idPhotoVerify.model.http.PaidOfferRequest
import com.cymezo.idPhotoVerify.model.http.PayOffRequest
import com.cymezo.idPhotoVerify.model.http.PersonalInfoUrl
import com.cymezo.idPhotoVerify.model.http.PhoneNumbers
import com.cymezo.idPhotoVerify.model.http.PicResponse
import com.cymezo.idPhotoVerify.model.http.PrintKeyResponse
import com.cymezo.idPhotoVerify.model.http.PrintRequest
import com.cymezo.idPhotoVerify.model.http.PrintResponse
import com.cymezo.idPhotoVerify.model.http.PurseOrderRespon
import com.cymezo.idPhotoVerify.model.http.PurseResult
import com.cymezo.idPhotoVerify.model.http.PurseWechatRequest
import com.cymezo.idPhotoVerify.model.http.SerialNumberRequest
import com.cymezo.idPhotoVerify.model.http.SerialNumberResponse
import com.cymezo.idPhotoVerify.model.http.SingleOrderResult
import com.cymezo.idPhotoVerify.model.http.SingleSpec
import com.cymezo.idPhotoVerify.model.http.SmudgeRequest
import com.cymezo.idPhotoVerify.model.http.SmudgeResponse
import com.cymezo.idPhotoVerify.model.http.Specs
import com.cymezo.idPhotoVerify.model.http.StringResponse
import com.cymezo.idPhotoVerify.model.http.TaskResponse
import com.cymezo.idPhotoVerify.model.http.TaskResult
import com.cymezo.idPhotoVerify.model.http.UserKey
import com.cymezo.idPhotoVerify.model.http.Version
import com.cymezo.idPhotoVerify.model.http.WechatPayParamsResult
import com.cymezo.idPhotoVerify.model.http.WeddingRequest
import com.cymezo.idPhotoVerify.model.http.WeddingResponse

import io.reactivex.Observable

import retrofit2.Call
import retrofit2.adapter.rxjava2.Result
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url

interface ApiService {
    /**
     * 版本更新
     */
    @GET("version_check")
    fun getVersion(): Observable<Result<Version>>
    /**
     * 电话号码
     */
    @GET("phonenumber")
    fun phoneNumbers(): Observable<Result<PhoneNumbers>>

    /**
     * 用户 key
     */
    @GET("user_key")
    fun userKey(): Observable<Result<UserKey>>

    /**
     * 用户 key（同步调用）
     */
    @GET("user_key")
    fun getUserKeyCall(): Call<UserKey>


    /**
     * Hot Specs
     */
    @GET("hot_specs")
    fun getHotSpecs(): Observable<Result<HotSpecs>>

    /**
     * Faq information
     */
    @GET("faq_information")
    fun getFaqInformation(): Observable<Result<FaqResult>>


    /**
     * Oauth2登出
     */
    @POST("OAuth2/logout")
    fun logout(): Observable<Result<BaseResponse>>

    /**
     * 免费订单转普通订单
     */
    @GET("free_to_normal/{order_id}")
    fun freeToNormal(@Path("order_id") orderId: String): Observable<Result<BaseResponse>>


    /**
     * OAuth2info
     */
    @GET("OAuth2/info")
    fun getOAuthInfo(): Observable<Result<Info>>

    /**
     * 规格搜索
     */
    @GET("specs/{keyword}")
    fun getSpecs(@Path("keyword") keyword: String): Observable<Result<Specs>>

    /**
     * 按完整地址获取规格
     */
    @GET
    fun specs(@Url url: String): Observable<Result<Specs>>

    /**
     * id 查规格
     */
    @GET("specs_by_id/{spec_id}")
    fun getSpec(@Path("spec_id") specId: Int): Observable<Result<SingleSpec>>

    /**
     * 规格分组列表
     */
    @GET("specs_group")
    fun getGroupSpecs(): Observable<Result<GroupSpec>>

    /**
     * 支付宝下单
     */
    @GET("alipay/{order_id}")
    fun payOrder(@Path("order_id") orderId: String): Observable<Result<StringResponse>>


    /**
     * 微信下单
     */
    @GET("wechat_pay/{order_id}")
    fun wechatOrder(@Path("order_id") orderId: String): Observable<Result<WechatPayParamsResult>>

    /**
     * 钱包订单微信支付
     */
    @GET("paid_offer/pay/wechat/{order_id}")
    fun getPurseWechatPay(@Path("order_id") orderId: String): Observable<Result<PurseWechatRequest>>

    /**
     * 创建钱包订单
     */
    @POST("paid_offer/order")
    fun createPurseOrder(@Body purseOrder: PurseOrderRespon): Observable<Result<PayOffRequest>>

    /**
     * 查询付费套餐
     */
    @GET("paid_offer")
    fun payoffRequest(@Query("paid_group") paid_group: String): Observable<Result<PaidOfferRequest>>

    /**
     * 钱包订单支付宝支付
     */
    @GET("paid_offer/pay/alipay/{order_id}")
    fun getAlipayPaidOffer(@Path("order_id") orderId: String): Observable<Result<StringResponse>>

    /**
     * 余额下单
     */
    @GET("balance_pay/{order_id}")
    fun alipayOrder(@Path("order_id") orderId: String): Observable<Result<WechatPayParamsResult>>

    /**
     * 获取原图 oss 地址
     */
    @GET("original_oss_url")
    fun requestOssParams(): Observable<Result<OssParams>>

    /**
     * 获取多个 oss 地址
     */
    @GET("multi_make_oss_url/{url_number}")
    fun createMultiOssUrl(@Path("url_number") urlNumber: Int): Observable<Result<MultiUrls>>

    /**
     * 获取多个 oss 地址
     */
    @GET("multi_make_oss_url/{url_number}")
    fun createThreeSideUrl(@Path("url_number") urlNumber: Int): Observable<Result<MultiOssUrls>>

    /**
     * 换背景抠图
     */
    @POST("photos/background/cut")
    fun withPhotoKeyFromOss(@Body imageKey: ImageKey): Observable<Result<ChangeBackgroundCutResult>>

    /**
     * 换背景
     */
    @POST("photos/background")
    fun changeBackground(@Body imageKey: ImageKey): Observable<Result<ChangeBackgroundResult>>

    /**
     * 创建电子照订单
     */
    @POST("ele_order")
    fun createEleOrder(@Body confirmOrderrequest: ConfirmOrderRequest): Observable<Result<ConfirmedOrder>>

    /**
     * 获取电子照订单
     */
    @GET("multi_back_ele_order")
    fun getMultiBackOrder(): Observable<Result<Orders>>

    /**
     * 订单邮箱
     */
    @POST("email/{order_id}")
    fun sendEmail(@Path("order_id") orderId: String, @Body emailRequest: EmailRequest): Observable<Result<BaseResponse>>

    /**
     * 删除订单
     */
    @GET("delete_ele_order/{order_id}")
    fun deleteOrder(@Path("order_id") orderId: String): Observable<Result<BaseResponse>>

    /**
     * 获取单个订单
     */
    @GET("multi_back_ele_order/{order_id}")
    fun getSingleBackOrder(@Path("order_id") orderId: String): Observable<Result<SingleOrderResult>>

    /**
     * 获取免费订单
     */
    @GET("free_ele_order/{order_id}")
    fun getFreeOrder(@Path("order_id") orderId: String): Observable<Result<FreeOrder>>

    /**
     * 查询订单支付状态
     */
    @GET("order_state/{order_id}")
    fun getOrderState(@Path("order_id") orderId: String): Observable<Result<Paid>>

    /**
     * 应用开关配置
     */
    @GET("app_switch")
    fun configurations(): Observable<Result<Configurations>>

    /**
     * 获取打印平台取片码
     */
    @POST("print_platform_picture_key")
    fun submitPrint(@Body printRequest: PrintRequest): Observable<Result<PrintKeyResponse>>


    /*********************************华为支付**********************************/

    /**
     * 华为支付回调
     */
    @POST("callback/huawei/iap")
    fun postHuaweiCallback(@Body huaweiRequest: HuaweiRequest): Observable<Result<BaseResponse>>

    /**
     * 华为的下单
     */
    @GET("huawei/{order_id}/iap")
    fun getHuaweiPay(@Path("order_id") orderId: String): Observable<Result<HuaweiPayRespone>>


    /*********************************证件照处理**********************************/
    /**
     * 照片智能裁剪
     */
    @POST("crop_creation_order")
    fun crop(@Body cropRequest: CropRequest): Observable<Result<CropResult>>

    /**
     * 获取原图美化结果
     */
    @GET("origin_beauty_result")
    fun aigcTask(@Query("task_id") taskId: String): Observable<Result<AigcTaskResult>>

    /**
     * 证件照多排版生成
     */
    @POST("multi_smudge_idphoto")
    fun multiSmuge(@Body smudgeRequest: SmudgeRequest): Observable<Result<SmudgeResponse>>

    /**
     * 获取广告
     */
    @GET("adver")
    fun ads(@Query("type") type: String): Observable<Result<AdResponse>>

    /**
     * 首次免费信息
     */
    @GET("first_free_info")
    fun getFirstFreeInfo(): Observable<Result<FirstFree>>

    /*********************************问题反馈**********************************/
    /**
     *提交用户反馈
     */
    @POST("feedback")
    fun feecbackGather(@Body feedback: Feedback): Observable<Result<BaseResponse>>

    /**
     * 注销账户
     */
    @DELETE("user/cancellation")
    fun cancleAccount(): Observable<Result<BaseResponse>>

    /**
     * 获取个人信息 Excel 地址
     */
    @GET("personal_info/excel")
    fun getPersonalInfoUrl(): Observable<Result<PersonalInfoUrl>>

    /*********************************登录**********************************/

    /**
     * 微信登录
     */
    @POST("OAuth2/wechat")
    fun loginWithWechat(@Body request: LoginWechatRequest): Observable<Result<LoginResult>>

    /**
     * QQ登录
     */
    @POST("OAuth2/qq")
    fun loginWithQq(@Body request: LoginRequest): Observable<Result<LoginResult>>

    /********************************打印**********************************/

    /**
     * 打印照片
     */
    @GET("print_photo/{serial_number}")
    fun requestPrint(
        @Path("serial_number") serial_number: String,
        @Query("is_fair") is_fair: Int, @Query("back_number") backNumber: Int = 0
    ): Observable<Result<PrintResponse>>

    /**
     * 获取抠图美化流水号
     */
    @POST("cutout_beauty_cut/serial_number")
    fun prepareSerialNumber(@Body serialNumberRequest: SerialNumberRequest): Observable<Result<SerialNumberResponse>>


    /********************************结婚照**********************************/
    /**
     * 结婚照规格列表
     */
    @GET("wedding_photo/spec")
    fun getMarrySpec(): Observable<Result<MarryResponse>>

    /**
     * 制作结婚照
     */
    @POST("wedding_photo")
    fun createWedding(@Body body: WeddingRequest): Observable<Result<TaskResponse>>

    /**
     * 根据任务 id 获取结婚照
     */
    @GET("wedding_photo/{task_id}")
    fun getWeddingResult(@Path("task_id") taskId: String): Observable<Result<WeddingResponse>>

    /**
     * 结婚照流水号
     */
    @POST("wedding_photo/serial_number")
    fun getWeddingPhotoSerial(@Body marryRequest: MarrySerialNumberRequest): Observable<Result<MarrySerialNumberResponse>>


    /********************************钱包**********************************/

    /**
     * 消费钱包
     */
    @GET("paid_offer/balance/consume")
    fun consumePurse(): Observable<Result<PurseResult>>

    /********************************抠图美化**********************************/
    /**
     * 抠图美化
     */
    @POST("cutout_beauty_cut")
    fun processNoWait(@Body jsonObject: AlgorithmRequest): Observable<Result<AlgorithmResult>>

    /**
     * 异步抠图美化
     */
    @POST("cutout_beauty_cut/async")
    fun startTask(@Body jsonObject: AlgorithmRequest): Observable<Result<TaskResponse>>

    /**
     * 获取异步抠图美化结果
     */
    @GET("cutout_beauty_cut/async/{task_id}")
    fun queryTaskResult(@Path("task_id") task_id: String): Observable<Result<AlgorithmResult>>

    /*********************************真人头像*******************************/
    /**
     * 真人头像规格列表
     */
    @GET("body/specs")
    fun getFigureSpecs(): Observable<Result<FigureResponse>>

    /**
     * 真人头像流水号
     */
    @POST("body/serial_number")
    fun requestSerialNumber(@Body request: FigureSerialNumberRequest): Observable<Result<FigureSerialNumberResponse>>

    /**
     * 制作真人头像
     */
    @POST("body/pic")
    fun requestFigure(@Body body: FigureRequest): Observable<Result<PicResponse>>

    /**
     * 真人头像背景列表
     */
    @GET("body/background")
    fun getBackgrounds(): Observable<Result<BackgroundResponse>>

    /**
     * 真人头像模型列表
     */
    @GET("body/models")
    fun getBackResponse(): Observable<Result<BackResponse>>

    /**
     * 服装列表
     */
    @GET("clothes")
    fun getClothes(): Observable<Result<Clothes>>

    /**
     * 异步原图美化
     */
    @POST("origin_beauty_async")
    fun cutPhoto(@Body jsonObject: ImageKey): Observable<Result<TaskResult>>

    /**
     * 异步抠图美化
     */
    @POST("cutout_beauty_cut/async")
    fun algorithm(@Body jsonObject: AlgorithmRequest): Observable<Result<TaskResult>>

    /**
     * 获取异步抠图美化结果
     */
    @GET("cutout_beauty_cut/async/{task_id}")
    fun algorithmResult(@Path("task_id") task_id: String): Observable<Result<AlgorithmResult>>

    /**
     * 规格检测
     */
    @POST("check_specification")
    fun check(@Body jsonObject: CheckRequest): Observable<Result<CheckResult>>


}
