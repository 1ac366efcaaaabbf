package com.dy.rider.common

import com.dy.rider.bean.LoginBean
import com.dy.rider.bean.UserInfoBean
import com.dy.rider.utils.UserInfoStore

/**
 * Holds no state: every call reads or writes UserInfoStore, so all instances share one login
 * state.
 */
open class UserRepository {

    fun updateUserInfo(userInfoBean: UserInfoBean) {
        UserInfoStore.userInfo = userInfoBean
    }

    fun isLogin(): Boolean {
        return UserInfoStore.isLogin
    }

    fun getUserInfo(): UserInfoBean? {
        return UserInfoStore.userInfo
    }

    fun clearUserInfo() {
        UserInfoStore.clearUserInfo()
    }

    fun getToken(): LoginBean {
        return UserInfoStore.token
    }

    fun updateToken(loginBean: LoginBean) {
        UserInfoStore.token = loginBean
    }
}
