/*
 * Fetches contact data from the service and publishes each result into its own LiveData field for
 * observers to read. Each fetch passes the inherited request a service call and a success lambda,
 * and that lambda copies the response's data into the matching field.
 */
package com.dy.rider.viewModel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.dy.rider.base.BaseViewModel
import com.dy.rider.bean.ContactBean
import com.dy.rider.bean.OrderContactBeanItem
import com.dy.rider.http.RetrofitClient
import kotlinx.coroutines.launch
import okhttp3.RequestBody

class ContactViewModel : BaseViewModel() {
    val contactBean = MutableLiveData<ContactBean>()
    val orderContacts = MutableLiveData<List<OrderContactBeanItem>>()
    val orderContactsDel = MutableLiveData<List<OrderContactBeanItem>>()


    fun getContact() {
        request({ RetrofitClient.service.getContact() }, { contactBean.value = it.data })
    }

    /**
    手机验证记录
     */
    fun recordDriverCheckMobile(params: RequestBody){
        // Unlike the other calls, this bypasses request, so the response, and a failure, is
        // ignored. The call is cancelled if the ViewModel is cleared.
        viewModelScope.launch {
            runCatching { RetrofitClient.service.recordDriverCheckMobile(params) }
        }
    }

    fun getOrderContact(params :RequestBody){
        request({RetrofitClient.service.getOrderContact(params)},{
            orderContacts.value = it.data
        })
    }

    /**
     * Makes the same service call as getOrderContact but writes to orderContactsDel, so the two
     * results stay apart and neither call overwrites the other's LiveData.
     */
    fun getOrderContactUnDel(params :RequestBody){
        request({RetrofitClient.service.getOrderContact(params)},{
            orderContactsDel.value = it.data
        })
    }
}
