/*
 * Loads the month statistics list from the remote service through the inherited request helper and
 * publishes the response data to observers.
 */
package com.dy.rider.viewModel

import androidx.lifecycle.MutableLiveData
import com.dy.rider.base.BaseViewModel
import com.dy.rider.bean.MonthStatisticsBean
import com.dy.rider.http.RetrofitClient

/**
 * 月统计页面数据viewModel
 */
class MonthViewModel:BaseViewModel() {

    var monthStatisticsBean= MutableLiveData<List<MonthStatisticsBean>>()


    fun getOrderForMonth(){
        request({ RetrofitClient.service.getOrderForMonth()}){
            // LiveData requires value to be set on the main thread.
            monthStatisticsBean.value =it.data
        }
    }

}
