/*
 * Sends the given request body through the inherited request and posts the response's data list to
 * monthForDayBean, where observers receive it.
 */
package com.dy.rider.viewModel

import androidx.lifecycle.MutableLiveData
import com.dy.rider.base.BaseViewModel
import com.dy.rider.bean.MonthForDayBean
import com.dy.rider.http.RetrofitClient
import okhttp3.RequestBody

/**
 *  月单详情，天单列表
 */
class MonthDayViewModel :BaseViewModel() {
    var monthForDayBean = MutableLiveData<List<MonthForDayBean>>()
    fun getMonthOrderForDay(params: RequestBody) {
        request({RetrofitClient.service.getMonthOrderForDay(params) }, {
            monthForDayBean.value = it.data
        })
    }
}
