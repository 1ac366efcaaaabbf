/*
 * Calls the accept-order service with multipart-style request parts and publishes the response
 * through the acceptOrder LiveData.
 */
package com.dy.rider.viewModel

import androidx.lifecycle.MutableLiveData
import com.dy.rider.base.BaseViewModel
import com.dy.rider.http.ConnResponse
import com.dy.rider.http.RetrofitClient
import okhttp3.RequestBody

class AcceptOrderViewModel : BaseViewModel() {
    var acceptOrder: MutableLiveData<ConnResponse<*>> = MutableLiveData()
    fun acceptOrder(requestMap: MutableMap<String, RequestBody>) = request({
        RetrofitClient.service.acceptOrder(
            requestMap
        )
    }, {
        // LiveData.value must be set on the main thread.
        acceptOrder.value = it
    })
}
