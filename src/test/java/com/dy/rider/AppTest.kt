package com.dy.rider

import android.view.View
import android.widget.EditText
import com.dy.rider.http.Constant
import com.dy.rider.http.RetrofitClient
import com.dy.rider.stubserver.StubServer
import com.dy.rider.ui.activity.LoginPwdActivity
import com.dy.rider.ui.activity.MainActivity
import com.dy.rider.utils.ActivityManage
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Base of the app's tests: a freshly seeded stand-in server in-process, and the Kotlin object state reset. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    lateinit var server: StubServer

    @Before
    fun startServer() {
        // Same port for the whole sandbox: RetrofitClient reads its base URL setting once.
        server = StubServer(port).apply { start() }
        port = server.listeningPort
        RetrofitClient.baseUrl = server.baseUrl
        App.token = ""
        App.userInfoBean = null
        App.userType = 0
        Constant.user_lat = "0.0"
        Constant.user_lng = "0.0"
        Constant.cur_address = ""
        Constant.selectStatus = 0
        Constant.detail = false
        ActivityManage.activities.clear()
        Host.reset()
    }

    @After
    fun stopServer() {
        Host.reset()
        server.stop()
    }

    /** Signs in as the seeded rider with [token], as a finished sign-in leaves the app. */
    fun signIn(token: String = "tk-ding-7001") {
        val login = com.dy.rider.bean.LoginBean(token)
        com.dy.rider.utils.UserInfoStore.setToken(login)
        App.token = token
    }

    /** Signs in on [screen] with a phone and password as the rider types them, until MainActivity shows. */
    fun signInWithPassword(screen: LoginPwdActivity, mobile: String, password: String) {
        screen.findViewById<EditText>(R.id.etPwdLoginAccount).setText(mobile)
        screen.findViewById<EditText>(R.id.etPwdLoginPwd).setText(password)
        screen.findViewById<View>(R.id.tvPwdLoginForLogin).performClick()
        Host.until { Host.current is MainActivity }
    }

    companion object {
        private var port = 0
    }
}
