package com.dy.rider.ui

import android.widget.TextView
import com.dy.rider.AppTest
import com.dy.rider.Host
import com.dy.rider.R
import com.dy.rider.ui.activity.LoginActivity
import com.dy.rider.ui.activity.SplashActivity
import com.dy.rider.utils.PreferencesUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class StartTest : AppTest() {
    @Test
    fun firstRunAgreeSavesAndGoesToLogin() {
        Host.launch(SplashActivity::class.java)
        Host.run()
        val dialog = Host.dialog()!!
        dialog.findViewById<TextView>(R.id.tvProtocolAgree).performClick()
        Host.run()
        assertEquals(1, PreferencesUtil.getValue<Int>("protocolTag", 0))
        assertTrue(Host.current is LoginActivity)
    }
}
