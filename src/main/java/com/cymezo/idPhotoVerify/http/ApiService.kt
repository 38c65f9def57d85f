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
import com.cymezo.idPhotoVerify.model.http.LoginRespon
import com.cymezo.idPhotoVerify.model.http.LoginResult
import com.cymezo.idPhotoVerify.model.http.LoginWechatRespon
import com.cymezo.idPhotoVerify.model.http.MarryResponse
import com.cymezo.idPhotoVerify.model.http.MarrySerialNumberRequest
import com.cymezo.idPhotoVerify.model.http.MarrySerialNumberResponse
import com.cymezo.idPhotoVerify.model.http.MultiOssUrls
import com.cymezo.idPhotoVerify.model.http.MutiUrls
import com.cymezo.idPhotoVerify.model.http.Orders
import com.cymezo.idPhotoVerify.model.http.OssParams
import com.cymezo.idPhotoVerify.model.http.Paid
import com.cymezo.idPhotoVerify.model.http.PaidOfferRequest
import com.cymezo.idPhotoVerify.model.http.PayOffRequest
import com.cymezo.idPhotoVerify.model.http.PhoneNumbers
import com.cymezo.idPhotoVerify.model.http.PicResponse
import com.cymezo.idPhotoVerify.model.http.PrintRequest
import com.cymezo.idPhotoVerify.model.http.PrintResponse
import com.cymezo.idPhotoVerify.model.http.PrintResponse1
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
import com.cymezo.idPhotoVerify.model.http.WeddingResponse
import com.cymezo.idPhotoVerify.model.http.WedingRequest
import com.cymezo.idPhotoVerify.model.http.taskURL

import io.reactivex.z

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
    fun checkVersion(): z<Result<Version>>
    /**
     * 电话号码
     */
    @GET("phonenumber")
    fun getPhoneNumbers(): z<Result<PhoneNumbers>>

    /**
     * 用户 key
     */
    @GET("user_key")
    fun getUserKey(): z<Result<UserKey>>

    /**
     * 用户 key（同步调用）
     */
    @GET("user_key")
    fun getUserKeyCall(): Call<UserKey>


    /**
     * Hot Specs
     */
    @GET("hot_specs")
    fun getHotSpecs(): z<Result<HotSpecs>>

    /**
     * Faq information
     */
    @GET("faq_information")
    fun getFaqInformation(): z<Result<FaqResult>>


    /**
     * Oauth2登出
     */
    @POST("OAuth2/logout")
    fun logout(): z<Result<BaseResponse>>

    /**
     * 免费订单转普通订单
     */
    @GET("free_to_normal/{order_id}")
    fun freeToNormal(@Path("order_id") orderId: String): z<Result<BaseResponse>>


    /**
     * OAuth2info
     */
    @GET("OAuth2/info")
    fun getOAuth2Info(): z<Result<Info>>

    /**
     * 规格搜索
     */
    @GET("specs/{keyword}")
    fun getSpecs(@Path("keyword") keyword: String): z<Result<Specs>>

    /**
     * 按完整地址获取规格
     */
    @GET
    fun getSpecsByUrl(@Url url: String): z<Result<Specs>>

    /**
     * id 查规格
     */
    @GET("specs_by_id/{spec_id}")
    fun getSpecById(@Path("spec_id") specId: Int): z<Result<SingleSpec>>

    /**
     * 规格分组列表
     */
    @GET("specs_group")
    fun getSpecsGroup(): z<Result<GroupSpec>>

    /**
     * 支付宝下单
     */
    @GET("alipay/{order_id}")
    fun getAlipay(@Path("order_id") orderId: String): z<Result<StringResponse>>


    /**
     * 微信下单
     */
    @GET("wechat_pay/{order_id}")
    fun getWechat(@Path("order_id") orderId: String): z<Result<WechatPayParamsResult>>

    /**
     * 钱包订单微信支付
     */
    @GET("paid_offer/pay/wechat/{order_id}")
    fun getPurseWechatPay(@Path("order_id") orderId: String): z<Result<PurseWechatRequest>>

    /**
     * 创建钱包订单
     */
    @POST("paid_offer/order")
    fun createPurseOrder(@Body purseOrder: PurseOrderRespon): z<Result<PayOffRequest>>

    /**
     * 查询付费套餐
     */
    @GET("paid_offer")
    fun payoffRequest(@Query("paid_group") paid_group: String): z<Result<PaidOfferRequest>>

    /**
     * 钱包订单支付宝支付
     */
    @GET("paid_offer/pay/alipay/{order_id}")
    fun alipayPurseOrder(@Path("order_id") orderId: String): z<Result<StringResponse>>

    /**
     * 余额下单
     */
    @GET("balance_pay/{order_id}")
    fun getBalance(@Path("order_id") orderId: String): z<Result<WechatPayParamsResult>>

    /**
     * 获取原图 oss 地址
     */
    @GET("original_oss_url")
    fun createOrderOssUrl(): z<Result<OssParams>>

    /**
     * 获取多个 oss 地址
     */
    @GET("multi_make_oss_url/{url_number}")
    fun createMultiOssUrl(@Path("url_number") url123: Int): z<Result<MutiUrls>>

    /**
     * 获取多个 oss 地址
     */
    @GET("multi_make_oss_url/{url_number}")
    fun createThreeSideUrl(@Path("url_number") url789: Int): z<Result<MultiOssUrls>>

    /**
     * 换背景抠图
     */
    @POST("photos/background/cut")
    fun withPhotoKeyFromOss(@Body imageKey: ImageKey): z<Result<ChangeBackgroundCutResult>>

    /**
     * 换背景
     */
    @POST("photos/background")
    fun changeBackgroundWithImageKey(@Body jsonData123: ImageKey): z<Result<ChangeBackgroundResult>>

    /**
     * 创建电子照订单
     */
    @POST("ele_order")
    fun createEleOrder(@Body confirmOrderrequest: ConfirmOrderRequest): z<Result<ConfirmedOrder>>

    /**
     * 获取电子照订单
     */
    @GET("multi_back_ele_order")
    fun getMultiBackOrder(): z<Result<Orders>>

    /**
     * 订单邮箱
     */
    @POST("email/{order_id}")
    fun changeEmail(@Path("order_id") orderId: String, @Body emailRequest: EmailRequest): z<Result<BaseResponse>>

    /**
     * 删除订单
     */
    @GET("delete_ele_order/{order_id}")
    fun deleteOrder(@Path("order_id") orderId: String): z<Result<BaseResponse>>

    /**
     * 获取单个订单
     */
    @GET("multi_back_ele_order/{order_id}")
    fun createSinglePhoto(@Path("order_id") orderId: String): z<Result<SingleOrderResult>>

    /**
     * 获取免费订单
     */
    @GET("free_ele_order/{order_id}")
    fun getFreeOrder(@Path("order_id") orderId: String): z<Result<FreeOrder>>

    /**
     * 查询订单支付状态
     */
    @GET("order_state/{order_id}")
    fun getPaid(@Path("order_id") orderId: String): z<Result<Paid>>

    /**
     * 应用开关配置
     */
    @GET("app_switch")
    fun checkAppVersion(): z<Result<Configurations>>

    /**
     * 获取打印平台取片码
     */
    @POST("print_platform_picture_key")
    fun getPrintPlatformPictureKey(@Body printRequest: PrintRequest): z<Result<PrintResponse1>>


    /*********************************华为支付**********************************/

    /**
     * 华为支付回调
     */
    @POST("callback/huawei/iap")
    fun callbackHuaweiIap(@Body huaweiRequest: HuaweiRequest): z<Result<BaseResponse>>

    /**
     * 华为的下单
     */
    @GET("huawei/{order_id}/iap")
    fun getHuaweiParams(@Path("order_id") orderId: String): z<Result<HuaweiPayRespone>>


    /*********************************证件照处理**********************************/
    /**
     * 照片智能裁剪
     */
    @POST("crop_creation_order")
    fun crop(@Body cropRequest: CropRequest): z<Result<CropResult>>

    /**
     * 获取原图美化结果
     */
    @GET("origin_beauty_result")
    fun originBeauty(@Query("task_id") taskId: String): z<Result<AigcTaskResult>>

    /**
     * 证件照多排版生成
     */
    @POST("multi_smudge_idphoto")
    fun multiSmuge(@Body smudgeRequest: SmudgeRequest): z<Result<SmudgeResponse>>

    /**
     * 获取广告
     */
    @GET("adver")
    fun getAdver(@Query("type") type: String): z<Result<AdResponse>>

    /**
     * 首次免费信息
     */
    @GET("first_free_info")
    fun getFirstFreeInfo(): z<Result<FirstFree>>

    /*********************************问题反馈**********************************/
    /**
     *提交用户反馈
     */
    @POST("feedback")
    fun feecbackGather(@Body feedback: Feedback): z<Result<BaseResponse>>

    /**
     * 注销账户
     */
    @DELETE("user/cancellation")
    fun cancleAccount(): z<Result<BaseResponse>>

    /**
     * 获取个人信息 Excel 地址
     */
    @GET("personal_info/excel")
    fun getTaskURL(): z<Result<taskURL>>

    /*********************************登录**********************************/

    /**
     * 微信登录
     */
    @POST("OAuth2/wechat")
    fun wxRegistration(@Body bodyString: LoginWechatRespon): z<Result<LoginResult>>

    /**
     * QQ登录
     */
    @POST("OAuth2/qq")
    fun getQqRegistration(@Body param: LoginRespon): z<Result<LoginResult>>

    /********************************打印**********************************/

    /**
     * 打印照片
     */
    @GET("print_photo/{serial_number}")
    fun printPhoto(
        @Path("serial_number") serial_number: String,
        @Query("is_fair") is_fair: Int, @Query("back_number") backNumber: Int = 0
    ): z<Result<PrintResponse>>

    /**
     * 获取抠图美化流水号
     */
    @POST("cutout_beauty_cut/serial_number")
    fun prepareSerialNumber(@Body serialNumberRequest: SerialNumberRequest): z<Result<SerialNumberResponse>>


    /********************************结婚照**********************************/
    /**
     * 结婚照规格列表
     */
    @GET("wedding_photo/spec")
    fun getWeddingPhotoSpec(): z<Result<MarryResponse>>

    /**
     * 制作结婚照
     */
    @POST("wedding_photo")
    fun wedding_photo(@Body body: WedingRequest): z<Result<TaskResponse>>

    /**
     * 根据任务 id 获取结婚照
     */
    @GET("wedding_photo/{task_id}")
    fun getWedding_photo(@Path("task_id") taskId: String): z<Result<WeddingResponse>>

    /**
     * 结婚照流水号
     */
    @POST("wedding_photo/serial_number")
    fun getWeddingPhotoSerial(@Body marryRequest: MarrySerialNumberRequest): z<Result<MarrySerialNumberResponse>>


    /********************************钱包**********************************/

    /**
     * 消费钱包
     */
    @GET("paid_offer/balance/consume")
    fun consumePurse(): z<Result<PurseResult>>

    /********************************抠图美化**********************************/
    /**
     * 抠图美化
     */
    @POST("cutout_beauty_cut")
    fun cutoutBeautyCut(@Body jsonObject: AlgorithmRequest): z<Result<AlgorithmResult>>

    /**
     * 异步抠图美化
     */
    @POST("cutout_beauty_cut/async")
    fun cutoutBeauty(@Body jsonObject: AlgorithmRequest): z<Result<TaskResponse>>

    /**
     * 获取异步抠图美化结果
     */
    @GET("cutout_beauty_cut/async/{task_id}")
    fun getMultiCutoutAlgorithm(@Path("task_id") task_id: String): z<Result<AlgorithmResult>>

    /*********************************真人头像*******************************/
    /**
     * 真人头像规格列表
     */
    @GET("body/specs")
    fun getSpuSpecList(): z<Result<FigureResponse>>

    /**
     * 真人头像流水号
     */
    @POST("body/serial_number")
    fun requestSerialNumber(@Body imagekeyobject: FigureSerialNumberRequest): z<Result<FigureSerialNumberResponse>>

    /**
     * 制作真人头像
     */
    @POST("body/pic")
    fun submitClicked(@Body body: FigureRequest): z<Result<PicResponse>>

    /**
     * 真人头像背景列表
     */
    @GET("body/background")
    fun getBodyBackground(): z<Result<BackgroundResponse>>

    /**
     * 真人头像模型列表
     */
    @GET("body/models")
    fun getBodyModelList(): z<Result<BackResponse>>

    /**
     * 服装列表
     */
    @GET("clothes")
    fun get_clothes_list(): z<Result<Clothes>>

    /**
     * 异步原图美化
     */
    @POST("origin_beauty_async")
    fun submitOriginBeautyAsync(@Body jsonObject: ImageKey): z<Result<TaskResult>>

    /**
     * 异步抠图美化
     */
    @POST("cutout_beauty_cut/async")
    fun cutoutBeautyAsync(@Body jsonObject: AlgorithmRequest): z<Result<TaskResult>>

    /**
     * 获取异步抠图美化结果
     */
    @GET("cutout_beauty_cut/async/{task_id}")
    fun getCutoutBeautyResult(@Path("task_id") task_id: String): z<Result<AlgorithmResult>>

    /**
     * 规格检测
     */
    @POST("check_specification")
    fun check_specification(@Body jsonObject: CheckRequest): z<Result<CheckResult>>


}
