/*
 * Fetches one order's detail from the remote service and publishes the response data as observable
 * LiveData.
 */
package com.dy.rider.viewModel

import androidx.lifecycle.MutableLiveData
import com.dy.rider.base.BaseViewModel
import com.dy.rider.bean.OrderDetailBean
import com.dy.rider.http.RetrofitClient
import okhttp3.RequestBody

/**
 * 订单页面数据viewModel
 */
class OrderViewModel:BaseViewModel() {

    var orderDetailBean= MutableLiveData<OrderDetailBean>()

    /**
     * Callers pass only params; op, dos and m default to fixed strings and go to the service
     * together with params.
     */
    fun getOrderDetail(params: Map<String, RequestBody>,
                       op: String ="expressOrderDetail",
                       dos: String ="api_express_order",
                       m: String ="dy_express"){
        request({ RetrofitClient.service.getOrderDetail(params,op, dos, m)}){
            orderDetailBean.value =it.data
        }
    }

}
