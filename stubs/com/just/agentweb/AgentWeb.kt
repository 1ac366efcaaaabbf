// Stand-in for AgentWeb: a small wrapper over android.webkit.WebView with the builder chain, loader,
// back-key handling and lifecycle calls the app uses. The progress indicator is accepted but not drawn.
package com.just.agentweb

import android.app.Activity
import android.view.KeyEvent
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

/** The chrome client type the builder takes; passed through to the WebView as it is. */
open class WebChromeClient : android.webkit.WebChromeClient()

class DefaultWebClient private constructor() {
    enum class OpenOtherPageWays { DISALLOW }
}

class WebCreator internal constructor(val webView: WebView)

class UrlLoader internal constructor(private val webView: WebView) {
    fun loadUrl(url: String?) {
        if (url != null) webView.loadUrl(url)
    }
}

class WebLifeCycle internal constructor(private val webView: WebView) {
    fun onPause() = webView.onPause()
    fun onResume() = webView.onResume()

    fun onDestroy() {
        (webView.parent as? ViewGroup)?.removeView(webView)
        webView.stopLoading()
        webView.destroy()
    }
}

class AgentWeb private constructor(builder: AgentBuilder) {
    enum class SecurityType { STRICT_CHECK }

    private val creator: WebCreator
    val urlLoader: UrlLoader
    val webLifeCycle: WebLifeCycle

    init {
        val webView = WebView(builder.activity)
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        // Pages stay in this WebView; with interceptUnkownUrl()/DISALLOW, links of other schemes
        // (tel:, app schemes...) are swallowed instead of opening other apps.
        val swallowOthers = builder.interceptUnknownUrl || builder.openOtherPageWays == DefaultWebClient.OpenOtherPageWays.DISALLOW
        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean =
                handleUrl(request?.url?.scheme)

            @Deprecated("Deprecated in Java")
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean =
                handleUrl(url?.substringBefore(':', ""))

            private fun handleUrl(scheme: String?): Boolean =
                swallowOthers && scheme?.lowercase() !in IN_PAGE_SCHEMES
        }
        builder.chromeClient?.let { webView.webChromeClient = it }
        builder.parent?.addView(webView, builder.layoutParams ?: ViewGroup.LayoutParams(-1, -1))
        creator = WebCreator(webView)
        urlLoader = UrlLoader(webView)
        webLifeCycle = WebLifeCycle(webView)
    }

    fun getWebCreator(): WebCreator = creator

    /** Back key: goes back in the page history if possible (true), else false. */
    fun handleKeyEvent(keyCode: Int, event: KeyEvent?): Boolean {
        val webView = creator.webView
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack()
            return true
        }
        return false
    }

    /** One builder for the whole chain; createAgentWeb() makes the WebView, get() returns it. */
    class AgentBuilder internal constructor(internal val activity: Activity) {
        internal var parent: ViewGroup? = null
        internal var layoutParams: ViewGroup.LayoutParams? = null
        internal var chromeClient: android.webkit.WebChromeClient? = null
        internal var interceptUnknownUrl = false
        internal var openOtherPageWays: DefaultWebClient.OpenOtherPageWays? = null
        private var agentWeb: AgentWeb? = null

        fun setAgentWebParent(parent: ViewGroup, layoutParams: ViewGroup.LayoutParams?) = apply {
            this.parent = parent
            this.layoutParams = layoutParams
        }

        fun useDefaultIndicator(color: Int, heightDp: Int) = this
        fun interceptUnkownUrl() = apply { interceptUnknownUrl = true }
        fun setSecurityType(type: SecurityType) = this
        fun setOpenOtherPageWays(ways: DefaultWebClient.OpenOtherPageWays) = apply { openOtherPageWays = ways }
        fun setWebChromeClient(client: android.webkit.WebChromeClient?) = apply { chromeClient = client }
        fun createAgentWeb() = apply { if (agentWeb == null) agentWeb = AgentWeb(this) }
        fun ready() = createAgentWeb()
        fun go(url: String?): AgentWeb = get().also { it.urlLoader.loadUrl(url) }
        fun get(): AgentWeb = agentWeb ?: AgentWeb(this).also { agentWeb = it }
    }

    companion object {
        private val IN_PAGE_SCHEMES = setOf("http", "https", "file", "about", "data", "javascript")

        @JvmStatic
        fun with(activity: Activity): AgentBuilder = AgentBuilder(activity)
    }
}
