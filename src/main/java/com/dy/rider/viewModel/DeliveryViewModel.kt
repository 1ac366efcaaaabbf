/*
 * Sends a delivery-code check as a map of request-body parts, then publishes the whole
 * ConnResponse into codeStatus, not just its data, so observers get the full response.
 */
package com.dy.rider.viewModel

import androidx.lifecycle.MutableLiveData
import com.dy.rider.base.BaseViewModel
import com.dy.rider.bean.EmptyBean
import com.dy.rider.http.ConnResponse
import com.dy.rider.http.RetrofitClient
import okhttp3.RequestBody

class DeliveryViewModel : BaseViewModel() {
    var codeStatus = MutableLiveData<ConnResponse<EmptyBean>>()

    fun orderCheckDeliveryByCode(params: MutableMap<String, RequestBody>) {
        request({ RetrofitClient.service.orderCheckDeliveryByCode(params) }, {
            codeStatus.value = it
        })
    }
}
