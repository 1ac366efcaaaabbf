/*
 * Stores the logged-in user and the login token as JSON strings in PreferencesUtil and turns them
 * back into beans. An empty stored string means no value: isLogin returns false and each getter
 * returns null.
 */
package com.dy.rider.utils

import com.dy.rider.App
import com.dy.rider.bean.LoginBean
import com.dy.rider.bean.UserInfoBean
import com.google.gson.Gson

object UserInfoStore {
    private const val KEY_USER_INFO = "userInfo"
    private const val TOKEN = "token"

    private val mGson: Gson by lazy {
        Gson()
    }

    /**
     * Only the user-info key decides login; a saved token alone does not count.
     */
    fun isLogin(): Boolean {
        val userInfo = PreferencesUtil.getValue(KEY_USER_INFO, "")
        return userInfo.isNotEmpty()
    }

    fun getUserInfo(): UserInfoBean? {
        val userInfo = PreferencesUtil.getValue(KEY_USER_INFO, "")
        return if (userInfo.isNotEmpty()) {
            mGson.fromJson(userInfo, UserInfoBean::class.java)
        } else
            null
    }

    /**
     * App.userInfoBean is set first, so the in-memory copy matches what gets written.
     */
    fun setUserInfo(userInfoBean: UserInfoBean) {
        App.userInfoBean = userInfoBean
        PreferencesUtil.putValue(KEY_USER_INFO, mGson.toJson(userInfoBean))
    }

    fun setToken(loginBean: LoginBean) {
        PreferencesUtil.putValue(TOKEN, mGson.toJson(loginBean))
    }

    fun getToken(): LoginBean? {
        val loginJson = PreferencesUtil.getValue(TOKEN, "")
        return if (loginJson.isNotEmpty()) {
            mGson.fromJson(loginJson, LoginBean::class.java)
        } else
            null
    }

    fun clearUserInfo() {
        PreferencesUtil.clear()
    }
}
