package com.dy.rider.viewModel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.dy.rider.base.BaseViewModel
import com.dy.rider.bean.VersionInfoBean
import com.dy.rider.http.RetrofitClient
import okhttp3.RequestBody

/**
 * MainActivity and UserFragment share one instance (both are scoped to MainActivity), so each has
 * its own LiveData: MainActivity's start-up check does not fire UserFragment's dialog or toast.
 */
class VersionViewModel : BaseViewModel() {

    val vInfo = MutableLiveData<VersionInfoBean>()
    private val userVersionInfo = MutableLiveData<VersionInfoBean>()

    fun getVInfo(params: Map<String, RequestBody>) {
        request({ RetrofitClient.service.getVersionInfo(params) }, {
            vInfo.value = it.data
        })
    }

    fun getVersionInfo(): LiveData<VersionInfoBean> = userVersionInfo

    fun getVersionInfo(params: Map<String, RequestBody>) {
        request({ RetrofitClient.service.getVersionInfo(params) }, {
            userVersionInfo.value = it.data
        })
    }
}
