/*
 * Loads the stored user info from the repository and publishes it to observers, without any
 * network call.
 */
package com.dy.rider.viewModel

import androidx.lifecycle.MutableLiveData
import com.dy.rider.base.BaseViewModel
import com.dy.rider.bean.UserInfoBean

class UserInfoViewModel : BaseViewModel() {

    val userInfo = MutableLiveData<UserInfoBean>()

    fun loadUserInfo() {
        userInfo.value = userRepository.getUserInfo()
    }


}
