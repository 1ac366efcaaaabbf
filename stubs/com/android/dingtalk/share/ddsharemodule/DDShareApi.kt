// Stand-in for the DingTalk share SDK: reports DingTalk installed and supported; a sign-in request opens
// the app's own <package>.ddshare.DDShareActivity with a fresh one-time auth code, which handleIntent
// turns into a SendAuth.Resp (type 100, mErrCode 0) for the handler.
package com.android.dingtalk.share.ddsharemodule

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import com.android.dingtalk.share.ddsharemodule.message.BaseReq
import com.android.dingtalk.share.ddsharemodule.message.BaseResp
import com.android.dingtalk.share.ddsharemodule.message.SendAuth
import java.util.UUID

interface IDDAPIEventHandler {
    fun onReq(req: BaseReq?)
    fun onResp(resp: BaseResp?)
}

interface IDDShareApi {
    val isDDAppInstalled: Boolean
    val ddSupportAPI: Int
    fun sendReq(req: BaseReq?): Boolean
    fun handleIntent(intent: Intent?, handler: IDDAPIEventHandler?): Boolean
}

object DDShareApiFactory {
    @JvmStatic
    fun createDDShareApi(context: Context, appId: String?, checkSignature: Boolean): IDDShareApi =
        LocalDDShareApi(context)
}

private class LocalDDShareApi(private val context: Context) : IDDShareApi {
    override val isDDAppInstalled: Boolean get() = true
    override val ddSupportAPI: Int get() = SendAuth.API_LEVEL

    override fun sendReq(req: BaseReq?): Boolean {
        if (req !is SendAuth.Req) return false
        val pkg = context.packageName
        val intent = Intent()
            .setComponent(ComponentName(pkg, "$pkg.ddshare.DDShareActivity"))
            .putExtra(EXTRA_TYPE, SendAuth.TYPE_AUTH)
            .putExtra(EXTRA_CODE, UUID.randomUUID().toString())
            .putExtra(EXTRA_STATE, req.state)
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
        return true
    }

    /** Returns false (and calls nothing) for an intent that sendReq did not make. */
    override fun handleIntent(intent: Intent?, handler: IDDAPIEventHandler?): Boolean {
        if (intent == null || intent.getIntExtra(EXTRA_TYPE, 0) != SendAuth.TYPE_AUTH) return false
        val code = intent.getStringExtra(EXTRA_CODE) ?: return false
        val resp = SendAuth.Resp().apply {
            mErrCode = 0
            this.code = code
            state = intent.getStringExtra(EXTRA_STATE)
        }
        handler?.onResp(resp)
        return true
    }

    companion object {
        const val EXTRA_TYPE = "ddshare_type"
        const val EXTRA_CODE = "ddshare_auth_code"
        const val EXTRA_STATE = "ddshare_auth_state"
    }
}
