/*
 * Requests per-day order statistics from the service using a caller-built request body, and
 * publishes the returned data to an observable holder for the screen.
 */
package com.dy.rider.viewModel

import androidx.lifecycle.MutableLiveData
import com.dy.rider.base.BaseViewModel
import com.dy.rider.bean.OrderStatisticsBean
import com.dy.rider.http.RetrofitClient
import okhttp3.RequestBody

class TodayViewModel : BaseViewModel() {
    var orderStatisticsBean = MutableLiveData<OrderStatisticsBean>()

    fun getOrderEveryDay(params:RequestBody) {
        request({ RetrofitClient.service.getOrderEveryDay(params) },
            {
                orderStatisticsBean.value = it.data

            })
    }

}
