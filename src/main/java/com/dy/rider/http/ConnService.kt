/*
 * Declares the Retrofit endpoints of the rider app's server API, each a suspend function that
 * POSTs to index.php and picks the server action through the op, do and m query parameters. Those
 * parameters have defaults, so callers pass only the payload. Most methods send a multipart form,
 * either a single named part or a PartMap of RequestBody values; getContact and getOrderForMonth
 * send no body, and uploadPhoto sends one raw Body. Every response is parsed into ConnResponse
 * around a bean type, except recordDriverCheckMobile, which returns nothing. The login methods
 * return LoginBean, and getUserInfo sends a token part.
 */
package com.dy.rider.http

import com.dy.rider.bean.CargoInfoBean
import com.dy.rider.bean.ConfirmCargoBean
import com.dy.rider.bean.ContactBean
import com.dy.rider.bean.DeliveryOrderBean
import com.dy.rider.bean.EmptyBean
import com.dy.rider.bean.LoginBean
import com.dy.rider.bean.MonthForDayBean
import com.dy.rider.bean.MonthStatisticsBean
import com.dy.rider.bean.OrderContactBeanItem
import com.dy.rider.bean.OrderDetailBean
import com.dy.rider.bean.OrderStatisticsBean
import com.dy.rider.bean.PickOrderBean
import com.dy.rider.bean.QRCodeBean
import com.dy.rider.bean.UserInfoBean
import com.dy.rider.bean.VersionInfoBean
import com.dy.rider.bean.WorksBean
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.PartMap
import retrofit2.http.Query

/**
 * The op, do and m defaults are the routing, and passing other values sends the request to a
 * different server action. Several methods share one action: expressOrderList, deliverOrderList
 * and pickOrderList all send op expressOrderList and differ only in the response bean they parse.
 * orderCheckDeliveryByCode and orderCheckDelivery both use expressOrderCheckDelivery, the first
 * with a map and the second with an order_id part. JvmSuppressWildcards keeps each map's value
 * type as plain RequestBody, because Retrofit rejects the wildcard type Kotlin would otherwise
 * emit. A multipart call given an empty map has no parts, and OkHttp refuses to build a multipart
 * body with none.
 */
interface ConnService {

    /**
     * 登入
     */
    @Multipart
    @POST("index.php")
    suspend fun login(@Part("tmp_auth_code") requestBody: RequestBody,
                   @Query("op") op: String = "login",
                   @Query("do") doS: String = "api_express_dingding_login",
                   @Query("m") m: String = "dy_express"): ConnResponse<LoginBean>


    /**
     * 獲取使用者資訊
     */
    @Multipart
    @POST("index.php")
    suspend fun getUserInfo(@Part("token") requestBody: RequestBody,
                         @Query("op") op: String = "getUserInfo",
                         @Query("do") doS: String = "api_express_dingding_login",
                         @Query("m") m: String = "dy_express"): ConnResponse<UserInfoBean>

    /**
     * 獲取聯繫方式
     */
    @POST("index.php")
    suspend fun getContact( @Query("op") op: String = "expressContacts",
                             @Query("do") dos: String = "api_express_order",
                             @Query("m") m: String = "dy_express"): ConnResponse<ContactBean>

    /**
     * 獲取訂單列表
     */
    @Multipart
    @POST("index.php")
    suspend fun expressOrderList(
        @PartMap
        requestMap: Map<String, @JvmSuppressWildcards RequestBody>,
        @Query("op") op: String = "expressOrderList",
        @Query("do") dos: String = "api_express_order",
        @Query("m") m: String = "dy_express"
    ): ConnResponse<WorksBean>

    /**
     * 獲取配送訂單
     */
    @Multipart
    @POST("index.php")
    suspend fun deliverOrderList(
        @PartMap
        requestMap: Map<String, @JvmSuppressWildcards RequestBody>,
        @Query("op") op: String = "expressOrderList",
        @Query("do") dos: String = "api_express_order",
        @Query("m") m: String = "dy_express"
    ): ConnResponse<DeliveryOrderBean>

    /**
     * 獲取取餐訂單
     */
    @Multipart
    @POST("index.php")
    suspend fun pickOrderList(
        @PartMap
        requestMap: Map<String, @JvmSuppressWildcards RequestBody>,
        @Query("op") op: String = "expressOrderList",
        @Query("do") dos: String = "api_express_order",
        @Query("m") m: String = "dy_express"
    ): ConnResponse<PickOrderBean>

    /**
     * 獲取訂單詳情
     */

    @Multipart
    @POST("index.php")
    suspend fun getOrderDetail(
        @PartMap  param: Map<String, @JvmSuppressWildcards RequestBody>,
        @Query("op") op: String = "expressOrderDetail",
        @Query("do") dos: String = "api_express_order",
        @Query("m") m: String = "dy_express"
    ): ConnResponse<OrderDetailBean>


    /**
     * 獲取每月統計訂單
     */
    @POST("index.php")
    suspend fun getOrderForMonth(
        @Query("op") op: String = "ScMyOrderMonth",
        @Query("do") dos: String = "api_express_order",
        @Query("m") m: String = "dy_express"
    ): ConnResponse<List<MonthStatisticsBean>>


    /**
     * 獲取每日統計訂單
     */
    @Multipart
    @POST("index.php")
    suspend fun getOrderEveryDay(@Part("start_time") requestBody: RequestBody,
                            @Query("op") op: String = "ScMyOrder",
                            @Query("do") dos: String = "api_express_order",
                         @Query("m") m: String = "dy_express"): ConnResponse<OrderStatisticsBean>


    /**
     * 獲取指定月份每日的訂單
     */
    @Multipart
    @POST("index.php")
    suspend fun getMonthOrderForDay(@Part("year_month") requestBody: RequestBody,
                             @Query("op") op: String = "ScMyOrderDay",
                             @Query("do") dos: String = "api_express_order",
                              @Query("m") m: String = "dy_express"): ConnResponse<List<MonthForDayBean>>


    /**
     * 獲取訂單聯繫電話
     */
    @Multipart
    @POST("index.php")
    suspend fun getOrderContact(@Part("order_id") requestBody: RequestBody,
                             @Query("op") op: String = "orderMobile",
                             @Query("do") dos: String = "api_express_order",
                         @Query("m") m: String = "dy_express"): ConnResponse<List<OrderContactBeanItem>>


    /**
     * 訂單信息查驗
     */
    @Multipart
    @POST("index.php")
    suspend fun orderCheck(
        @PartMap
        requestMap: Map<String, @JvmSuppressWildcards RequestBody>,
        @Query("op") op: String = "expressOrderCheck",
        @Query("do") dos: String = "api_express_order",
        @Query("m") m: String = "dy_express"
    ): ConnResponse<EmptyBean>

    /**
     * 接單
     */
    @Multipart
    @POST("index.php")
    suspend fun acceptOrder(
        @PartMap
        requestMap: Map<String, @JvmSuppressWildcards RequestBody>,
        @Query("op") op: String = "acceptExpressOrder",
        @Query("do") dos: String = "api_express_order",
        @Query("m") m: String = "dy_express"
    ): ConnResponse<List<*>>

    /**
     * 取消訂單
     */
    @Multipart
    @POST("index.php")
    suspend fun cancelExpressOrder(
        @PartMap
        requestBody: Map<String, @JvmSuppressWildcards RequestBody>,
        @Query("op") op: String = "cancelExpressOrder",
        @Query("do") dos: String = "api_express_order",
        @Query("m") m: String = "dy_express"
    ): ConnResponse<List<*>>

    /**
     * 配送 訂單信息查驗（按碼）
     */
    @Multipart
    @POST("index.php")
    suspend fun orderCheckDeliveryByCode(
        @PartMap
        requestBody: Map<String, @JvmSuppressWildcards RequestBody>,
        @Query("op") op: String = "expressOrderCheckDelivery",
        @Query("do") dos: String = "api_express_order",
        @Query("m") m: String = "dy_express"
    ): ConnResponse<EmptyBean>


    /**
     * 取餐 訂單信息查驗
     */
    @Multipart
    @POST("index.php")
    suspend fun orderCheckPick(
        @Part("order_id") requestBody: RequestBody,
        @Query("op") op: String = "expressOrderCheckPick",
        @Query("do") dos: String = "api_express_order",
        @Query("m") m: String = "dy_express"
    ): ConnResponse<EmptyBean>


    /**
     * 配送 訂單信息查驗
     */
    @Multipart
    @POST("index.php")
    suspend fun orderCheckDelivery(
        @Part("order_id") requestBody: RequestBody,
        @Query("op") op: String = "expressOrderCheckDelivery",
        @Query("do") dos: String = "api_express_order",
        @Query("m") m: String = "dy_express"
    ): ConnResponse<EmptyBean>

    /**
     * 手機號登錄
     */
    @Multipart
    @POST("index.php")
    suspend fun loginForPwd(
        @PartMap
        params: Map<String, @JvmSuppressWildcards RequestBody>,
        @Query("op") op: String = "mobile_login",
        @Query("do") doS: String = "api_express_dingding_login",
        @Query("m") m: String = "dy_express"
    ): ConnResponse<LoginBean>


    /**
     * 發送短信驗證碼
     */
    @Multipart
    @POST("index.php")
    suspend fun smsSend(
        @PartMap
        params: Map<String, @JvmSuppressWildcards RequestBody>,
        @Query("op") op: String = "sendSmsCode",
        @Query("do") dos: String = "api_express_dingding_login",
        @Query("m") m: String = "dy_express"
    ): ConnResponse<Any>


    /**
     * 註冊
     */
    @Multipart
    @POST("index.php")
    suspend fun smsRegister(
        @PartMap
        params: Map<String, @JvmSuppressWildcards RequestBody>,
        @Query("op") op: String = "register",
        @Query("do") dos: String = "api_express_dingding_login",
        @Query("m") m: String = "dy_express"
    ): ConnResponse<Any>

    /**
     * 生成補單二維碼
     */
    @Multipart
    @POST("index.php")
    suspend fun buildQRCode(
        @PartMap
        params: Map<String, @JvmSuppressWildcards RequestBody>,
        @Query("op") op: String = "supplementOrder",
        @Query("do") dos: String = "api_express_order_additional",
        @Query("m") m: String = "dy_express"
    ): ConnResponse<QRCodeBean>

    /**
     * 上傳補單圖片
     */
    @Multipart
    @POST("index.php")
    suspend fun uploadParams(
        @PartMap
        params: Map<String, @JvmSuppressWildcards RequestBody>,
        @Query("op") op: String = "additional_images",
        @Query("do") dos: String = "api_express_order_additional",
        @Query("m") m: String = "dy_express"
    ): ConnResponse<Any>

    /**
     * 獲取支付結果
     */
    @Multipart
    @POST("index.php")
    suspend fun getPayResult(
        @PartMap
        params: Map<String, @JvmSuppressWildcards RequestBody>,
        @Query("op") op: String = "additional_notify",
        @Query("do") dos: String = "api_express_order_additional",
        @Query("m") m: String = "dy_express"
    ): ConnResponse<Any>


    /**
     * 獲取貨物信息
     */
    @Multipart
    @POST("index.php")
    suspend fun getCargoInfo(
        @PartMap
        requestBody: Map<String, @JvmSuppressWildcards RequestBody>,
        @Query("op") op: String = "list",
        @Query("do") dos: String = "api_express_order_additional",
        @Query("m") m: String = "dy_express"
    ): ConnResponse<CargoInfoBean>

    /**
     * 獲取版本信息
     */
    @Multipart
    @POST("index.php")
    suspend fun getVersionInfo(
        @PartMap
        requestBody: Map<String, @JvmSuppressWildcards RequestBody>,
        @Query("op") op: String = "newest",
        @Query("do") dos: String = "api_version",
        @Query("m") m: String = "mobile_manage"
    ): ConnResponse<VersionInfoBean>

    /**
     * 刪除貨物信息
     */
    @Multipart
    @POST("index.php")
    suspend fun delCargoInfo(
        @PartMap
        params: Map<String, @JvmSuppressWildcards RequestBody>,
        @Query("op") op: String = "del_additional",
        @Query("do") dos: String = "api_express_order_additional",
        @Query("m") m: String = "dy_express"
    ): ConnResponse<Any>

    /**
     * 確認貨物信息
     */
    @Multipart
    @POST("index.php")
    suspend fun confirmCargoInfo(
        @PartMap
        params: Map<String, @JvmSuppressWildcards RequestBody>,
        @Query("op") op: String = "additional_info",
        @Query("do") dos: String = "api_express_order_additional",
        @Query("m") m: String = "dy_express"
    ): ConnResponse<ConfirmCargoBean>

    /**
     * 上傳圖片
     */
    @POST("index.php")
    suspend fun uploadPhoto(
        @Body requestBody: RequestBody,
        @Query("op") op: String = "add_imgs",
        @Query("do") dos: String = "api_ding_driver_driving",
        @Query("m") m: String = "dy_user"
    ): ConnResponse<String>

    /**
     * 記錄查看訂單手機號
     */
    @Multipart
    @POST("index.php")
    suspend fun recordDriverCheckMobile(
        @Part("order_no") requestBody: RequestBody,
        @Query("op") op: String = "recordDriverCheckMobile",
        @Query("do") dos: String = "api_express_order",
        @Query("m") m: String = "dy_express"
    )
}
