/*
 * Exposes five cargo-related backend calls to the UI. Each takes a map of RequestBody parts and
 * hands it to RetrofitClient.service through the inherited request helper. Each success callback
 * publishes into its own LiveData, so observers react to results instead of return values. The
 * calls share no state, and nothing here enforces an order between them.
 */
package com.dy.rider.viewModel

import androidx.lifecycle.MutableLiveData
import com.dy.rider.base.BaseViewModel
import com.dy.rider.bean.CargoInfoBean
import com.dy.rider.bean.ConfirmCargoBean
import com.dy.rider.bean.QRCodeBean
import com.dy.rider.http.ConnResponse
import com.dy.rider.http.RetrofitClient
import okhttp3.RequestBody

class CargoInfoViewModel : BaseViewModel() {

    /** 货物信息 **/
    val cargoInfoBean = MutableLiveData<CargoInfoBean>()

    /** 确认货物信息 **/
    val confirmCargoBean = MutableLiveData<ConfirmCargoBean>()

    /** 二维码 **/
    val qrCodeBean = MutableLiveData<QRCodeBean>()

    /** 支付结果 **/
    val payResult = MutableLiveData<ConnResponse<Any>>()

    /** 删除结果 **/
    val delResult = MutableLiveData<ConnResponse<Any>>()

    /** 获取货物信息 **/
    fun getCargoInfo(params: Map<String, RequestBody>) {
        request({
            RetrofitClient.service.getCargoInfo(params)
        }, {
            // Only the response's data payload is kept and the envelope is dropped; because
            // setValue must run on the main thread, this relies on request invoking the callback
            // there.
            cargoInfoBean.value = it.data
        })
    }

    /** 确认货物信息 **/
    fun confirmCargoInfo(params: Map<String, RequestBody>) {
        request({
            RetrofitClient.service.confirmCargoInfo(params)
        }, {
            confirmCargoBean.value = it.data
        })
    }

    /** 生成二维码 **/
    fun buildQRCode(params: Map<String, RequestBody>) {
        request({
            RetrofitClient.service.buildQRCode(params)
        }, {
            qrCodeBean.value = it.data
        })
    }

    /** 支付结果 **/
    fun getPayResult(params: Map<String, RequestBody>) {
        request({
            RetrofitClient.service.getPayResult(params)
        }, {
            // Unlike the cargo and QR calls, the whole response envelope is published, not just
            // its data.
            payResult.value = it
        })
    }

    /** 删除货物 **/
    fun delCargoInfo(params: Map<String, RequestBody>) {
        request({
            RetrofitClient.service.delCargoInfo(params)
        }, {
            // setValue dispatches to active observers even when the new response equals the
            // previous one, so repeated deletes still notify.
            delResult.value = it
        })
    }

}
