/*
 * Shows a web page in an embedded AgentWeb view inside webContainer, with its url and header title
 * taken from the intent. initView must build the AgentWeb instance before loadUrl runs, because
 * loadUrl reads the WebView through agentWeb and every step would be skipped while it is still
 * null. Key presses go to AgentWeb first. Pause, resume and destroy are passed to its lifecycle
 * before the activity's own handling.
 */
package com.dy.rider.ui.activity

import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.ConsoleMessage
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.dy.rider.R
import com.dy.rider.base.BaseActivity
import com.just.agentweb.AgentWeb
import com.just.agentweb.DefaultWebClient
import com.just.agentweb.WebChromeClient
import com.orhanobut.logger.Logger

class WebViewActivity : BaseActivity() {
    private var url: String = ""
    private var title: String = ""
    private var agentWeb: AgentWeb? = null

    override fun initView() {
        // Both extras are cast to a non-null String, so the launching intent must carry "url" and
        // "title".
        url = intent.getStringExtra("url") as String
        title = intent.getStringExtra("title") as String
        findViewById<TextView>(R.id.tvWebViewTitle).text = title
        initWebAgent()
        loadUrl()
        findViewById<ImageView>(R.id.ivWebViewBack).setOnClickListener {
            finish()
        }
    }

    private fun initWebAgent() {
        // The chain has to end with createAgentWeb, ready and get to produce the instance stored
        // here.
        agentWeb =
            AgentWeb.with(this)
                .setAgentWebParent(
                    findViewById<FrameLayout>(R.id.webContainer),
                    ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                )
                .useDefaultIndicator(
                    resources.getColor(R.color.color_ff6),
                    2
                )
                .interceptUnkownUrl()
                .setSecurityType(AgentWeb.SecurityType.STRICT_CHECK)
                .setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays.DISALLOW)
                .setWebChromeClient(
                    object : WebChromeClient() {
                        override fun onReceivedTitle(view: WebView?, title: String?) {
                            // This sets the activity's own title from the page; tvWebViewTitle
                            // keeps the title from the intent.
                            setTitle(title)
                            super.onReceivedTitle(view, title)
                        }

                        override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
                            // Every page console message is logged with a WebView prefix, and the
                            // super result is returned so default handling still runs.
                            Logger.d("WebView=====${consoleMessage?.message()}")
                            return super.onConsoleMessage(consoleMessage)
                        }
                    }).createAgentWeb()
                .ready()
                .get()
    }

    private fun loadUrl() {
        val webview = agentWeb?.getWebCreator()?.webView
        webview?.overScrollMode = View.OVER_SCROLL_NEVER

        val settings = webview?.settings
        // Scripts may not open windows on their own, and wide viewport plus overview mode fit the
        // page width to the screen.
        settings?.javaScriptCanOpenWindowsAutomatically = false
        settings?.loadsImagesAutomatically = true //支持自动加载图片
        settings?.useWideViewPort = true
        settings?.loadWithOverviewMode = true
        agentWeb?.urlLoader?.loadUrl(url)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // The activity's default key handling is skipped only when AgentWeb reports that it
        // consumed the key.
        return if (agentWeb?.handleKeyEvent(keyCode, event) == true) {
            true
        } else super.onKeyDown(keyCode, event)
    }

    override fun onPause() {
        agentWeb?.webLifeCycle?.onPause()
        super.onPause()
    }

    override fun onResume() {
        agentWeb?.webLifeCycle?.onResume()
        super.onResume()
    }

    override fun onDestroy() {
        // The web view's lifecycle is ended before the activity itself is torn down.
        agentWeb?.webLifeCycle?.onDestroy()
        super.onDestroy()
    }

    override fun getLayout(): Int = R.layout.activity_web_view
}
