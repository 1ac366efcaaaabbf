/*
 * Holds order lists and order-action results as LiveData, each filled by handing a service call
 * and a handler lambda to the inherited request helper. List fetches store only the response's
 * data, while check and cancel calls store the whole response, so observers can read its other
 * fields.
 */
package com.dy.rider.viewModel

import androidx.lifecycle.MutableLiveData
import com.dy.rider.base.BaseViewModel
import com.dy.rider.bean.DeliveryOrderBean
import com.dy.rider.bean.EmptyBean
import com.dy.rider.bean.PickOrderBean
import com.dy.rider.bean.WorksBean
import com.dy.rider.http.ConnResponse
import com.dy.rider.http.RetrofitClient
import okhttp3.RequestBody

class WorksViewModel : BaseViewModel() {
    var newWork = MutableLiveData<WorksBean>()
    var unClaimWork = MutableLiveData<PickOrderBean>()
    var unDeliverWork = MutableLiveData<DeliveryOrderBean>()
    /**
     * Star-projected because it holds the whole cancel response, whatever its data type.
     */
    var cancelOrder = MutableLiveData<ConnResponse<*>>()
    /**
     * Written by orderCheck, orderCheckPick and orderCheckDelivery alike, so an observer sees only
     * the latest of them and cannot tell which call produced it.
     */
    var goodsStatus = MutableLiveData<ConnResponse<EmptyBean>>()

    fun getNewOrderList(requestMap: Map<String, RequestBody>) {
        request({
            RetrofitClient.service.expressOrderList(requestMap)
        }, {
            newWork.value = it.data
        })
    }

    fun getUnClaimList(requestMap: Map<String, RequestBody>) {
        request({
            RetrofitClient.service.pickOrderList(requestMap)
        }, {
            unClaimWork.value = it.data
        })
    }

    fun getUnDeliverList(requestMap: Map<String, RequestBody>) {
        request({
            RetrofitClient.service.deliverOrderList(requestMap)
        }, {
            unDeliverWork.value = it.data
        })
    }

    /**
     * Takes a map of named request bodies, while the pick and delivery checks below send a single
     * body.
     */
    fun orderCheck(requestMap: Map<String, RequestBody>) {
        request({
            RetrofitClient.service.orderCheck(requestMap)
        }, {
            goodsStatus.value = it
        })
    }

    fun orderCheckPick(params: RequestBody) {
        request({
            RetrofitClient.service.orderCheckPick(params)
        }, {
            goodsStatus.value = it
        })
    }

    fun orderCheckDelivery(params: RequestBody) {
        request({
            RetrofitClient.service.orderCheckDelivery(params)
        }, {
            goodsStatus.value = it
        })
    }

    fun cancelExpressOrder(requestMap: Map<String, RequestBody>) {
        request({ RetrofitClient.service.cancelExpressOrder(requestMap) }, {
            cancelOrder.value = it
        })
    }
}
