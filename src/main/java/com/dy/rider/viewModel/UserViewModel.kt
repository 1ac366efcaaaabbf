/*
 * Logs in and fetches the user profile through the service, publishing each result to observers.
 * Fetching the profile also saves the profile and login token to the repository and app-wide
 * fields, so login must have succeeded first.
 */
package com.dy.rider.viewModel

import androidx.lifecycle.MutableLiveData
import com.dy.rider.App
import com.dy.rider.base.BaseViewModel
import com.dy.rider.bean.LoginBean
import com.dy.rider.bean.UserInfoBean
import com.dy.rider.http.RetrofitClient
import okhttp3.RequestBody

class UserViewModel : BaseViewModel() {

    val loginBean: MutableLiveData<LoginBean> = MutableLiveData()
    val userInfoBean: MutableLiveData<UserInfoBean> = MutableLiveData()

    fun login(requestBody: RequestBody) {
        request({ RetrofitClient.service.login(requestBody) },
            {
                loginBean.value = it.data

            })
    }

    fun getUserInfo(requestBody: RequestBody) {
        request({ RetrofitClient.service.getUserInfo(requestBody) },
            {
                userInfoBean.value = it.data
                it.data?.run {
                    App.userType = user_type
                    userRepository.updateUserInfo(this)
                }
                // The token comes from the earlier login result; if no login result is held yet,
                // no token is stored.
                loginBean.value?.run {
                    userRepository.updateToken(this)
                    App.token = token
                }
            })
    }



}
