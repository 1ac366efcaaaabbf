/*
 * Checks the web screen opened with a url and a title extra. The WebView put into the container
 * loads that url, the header shows the title, and both the header's back button and a back key
 * press finish the activity. The screen is opened a second time because the first instance is
 * already finishing once the button has been tested.
 */
package com.dy.rider.ui

import android.content.Intent
import android.view.KeyEvent
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.TextView
import com.dy.rider.AppTest
import com.dy.rider.Host
import com.dy.rider.R
import com.dy.rider.ui.activity.WebViewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class WebViewTest : AppTest() {
    @Test
    fun loadsTheUrlUnderTheTitleAndBackCloses() {
        // This is local so that the back key can be tried on a fresh instance. Each call builds
        // the same intent, which points at the test server's page.
        fun open(): WebViewActivity = Host.launch(WebViewActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), WebViewActivity::class.java)
                .putExtra("url", server.baseUrl + "page.html").putExtra("title", "服务协议"))
        val web = open()
        // The WebView is taken as the container's first child. If any other view comes first, the
        // cast fails.
        val view = web.findViewById<FrameLayout>(R.id.webContainer).getChildAt(0) as WebView
        assertEquals(server.baseUrl + "page.html", shadowOf(view).lastLoadedUrl)
        assertEquals("服务协议", web.findViewById<TextView>(R.id.tvWebViewTitle).text.toString())
        web.findViewById<android.view.View>(R.id.ivWebViewBack).performClick()
        assertTrue(web.isFinishing)
        val again = open()
        // Both halves of the press are sent, down and then up, so the activity sees a whole back
        // press whichever half it acts on.
        again.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        again.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        assertTrue(again.isFinishing)
    }
}
