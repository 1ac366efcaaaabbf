/*
 * Checks the splash screen. On first run it asks for fine location and shows the protocol dialog:
 * agreeing stores protocolTag 1 and opens login, while declining finishes the screen with nothing
 * stored. The dialog's two links each open their own web page. With a saved sign-in and
 * protocolTag already 1, it moves to MainActivity after a delay.
 */
package com.dy.rider.ui

import android.Manifest
import android.text.Spanned
import android.text.style.ClickableSpan
import android.widget.TextView
import com.dy.rider.AppTest
import com.dy.rider.Host
import com.dy.rider.R
import com.dy.rider.ui.activity.LoginActivity
import com.dy.rider.ui.activity.MainActivity
import com.dy.rider.ui.activity.SplashActivity
import com.dy.rider.ui.activity.WebViewActivity
import com.dy.rider.utils.PreferencesUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class StartTest : AppTest() {
    @Test
    fun firstRunAgreeSavesAndGoesToLogin() {
        val splash = Host.launch(SplashActivity::class.java)
        Host.run()
        assertTrue(Manifest.permission.ACCESS_FINE_LOCATION in shadowOf(splash).lastRequestedPermission.requestedPermissions)
        val dialog = Host.dialog()!!
        dialog.findViewById<TextView>(R.id.tvProtocolAgree).performClick()
        Host.run()
        assertEquals(1, PreferencesUtil.getValue<Int>("protocolTag", 0))
        assertTrue(Host.current is LoginActivity)
    }

    @Test
    fun firstRunDeclineClosesTheScreen() {
        val splash = Host.launch(SplashActivity::class.java)
        Host.run()
        Host.dialog()!!.findViewById<TextView>(R.id.tvProtocolNo).performClick()
        Host.run(2000)
        // Declining finishes the splash; after 2000 no screen is current and protocolTag is still
        // 0.
        assertTrue(splash.isFinishing)
        assertNull(Host.current)
        assertEquals(0, PreferencesUtil.getValue<Int>("protocolTag", 0))
    }

    @Test
    fun protocolLinksOpenTheirWebPages() {
        Host.launch(SplashActivity::class.java)
        Host.run()
        val content = Host.dialog()!!.findViewById<TextView>(R.id.tvProtocolContent)
        val text = content.text as Spanned
        // Each clickable span is clicked in turn, and the page it opens is read and finished
        // before the next. Each visit yields the link text, the url extra and the page title.
        val pages = text.getSpans(0, text.length, ClickableSpan::class.java).map { span ->
            span.onClick(content)
            Host.run()
            val web = Host.current as WebViewActivity
            web.finish()
            listOf(text.substring(text.getSpanStart(span), text.getSpanEnd(span)),
                web.intent.getStringExtra("url"), web.findViewById<TextView>(R.id.tvWebViewTitle).text.toString())
        }
        assertEquals(listOf(
            listOf("《服务协议》", "https://app-web.example/protocol/software.html", "服务协议"),
            listOf("《隐私政策》", "https://app-web.example/protocol/privacy.html", "隐私政策")), pages)
    }

    @Test
    fun savedTokenGoesToMainAfterTheDelay() {
        signIn()
        // With protocolTag already 1, no dialog is shown.
        PreferencesUtil.putValue("protocolTag", 1)
        Host.launch(SplashActivity::class.java)
        Host.run(700)
        // At 700 the splash is still showing with no dialog; after 2000 more MainActivity is
        // current.
        assertTrue(Host.current is SplashActivity)
        assertNull(Host.dialog())
        Host.run(2000)
        assertTrue(Host.current is MainActivity)
    }
}
