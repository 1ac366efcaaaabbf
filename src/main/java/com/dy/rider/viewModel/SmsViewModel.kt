/*
 * Handles SMS sending, SMS registration, password login and user-info loading; each method runs a
 * service call through request and posts the result to its own LiveData, and login and user-info
 * results are also written to userRepository.
 */
package com.dy.rider.viewModel

import androidx.lifecycle.MutableLiveData
import com.dy.rider.base.BaseViewModel
import com.dy.rider.bean.LoginBean
import com.dy.rider.bean.UserInfoBean
import com.dy.rider.http.ConnResponse
import com.dy.rider.http.RetrofitClient
import okhttp3.RequestBody

/**
 * 短信
 */
class SmsViewModel:BaseViewModel() {


    /**
     * These two hold the whole ConnResponse rather than only its data, so observers see the full
     * response.
     */
    val smsSendResult=MutableLiveData<ConnResponse<Any>>()
    val registerResult=MutableLiveData<ConnResponse<Any>>()

    fun smsSend(params:Map<String,RequestBody>){
        request({RetrofitClient.service.smsSend(params)}){
            smsSendResult.value=it
        }
    }

    fun smsRegister(params:Map<String,RequestBody>){
        request({RetrofitClient.service.smsRegister(params)}){
            registerResult.value=it
        }
    }


    val loginBean=MutableLiveData<LoginBean>()
    fun smsPwdLogin(params:Map<String,RequestBody>){
        request({RetrofitClient.service.loginForPwd(params)}){
            loginBean.value=it.data
            // Reads back the value just set, so null data skips the token update.
            loginBean.value?.let { bean->
                userRepository.updateToken(bean)
            }
        }
    }


    val userInfoBean=MutableLiveData<UserInfoBean>()
    fun getUserInfo(requestBody:RequestBody){
        request({RetrofitClient.service.getUserInfo(requestBody)}){
            userInfoBean.value=it.data
            it.data?.let { bean->
                userRepository.updateUserInfo(bean)
            }
        }
    }


}
