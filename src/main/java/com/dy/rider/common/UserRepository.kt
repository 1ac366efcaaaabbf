/*
 * Thin open wrapper that forwards each read, write and clear of the user info and the login token
 * straight to UserInfoStore, adding no caching or checks of its own.
 */
package com.dy.rider.common

import com.dy.rider.bean.LoginBean
import com.dy.rider.bean.UserInfoBean
import com.dy.rider.utils.UserInfoStore

open class UserRepository {

    fun updateUserInfo(userInfoBean: UserInfoBean) {
        UserInfoStore.setUserInfo(userInfoBean)
    }

    fun isLogin(): Boolean {
        return UserInfoStore.isLogin()
    }

    fun getUserInfo(): UserInfoBean? {
        return UserInfoStore.getUserInfo()
    }

    fun clearUserInfo() {
        UserInfoStore.clearUserInfo()
    }

    fun getToken(): LoginBean? {
        return UserInfoStore.getToken()
    }

    fun updateToken(loginBean: LoginBean) {
        UserInfoStore.setToken(loginBean)
    }
}
