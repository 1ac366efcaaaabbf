/*
 * Receives the callback intent from the DingTalk share SDK. onCreate builds the API client and
 * hands it the intent with this activity as the handler, which leads the SDK to call onResp. A
 * successful auth response stores the returned code in Constant.authCode and posts it on EventBus
 * as NotifyLogin. Every path through onResp ends with finish().
 */
package com.dy.rider.ddshare

import android.app.Activity
import android.os.Bundle
import com.android.dingtalk.share.ddsharemodule.DDShareApiFactory
import com.android.dingtalk.share.ddsharemodule.IDDAPIEventHandler
import com.android.dingtalk.share.ddsharemodule.IDDShareApi
import com.android.dingtalk.share.ddsharemodule.message.BaseReq
import com.android.dingtalk.share.ddsharemodule.message.BaseResp
import com.android.dingtalk.share.ddsharemodule.message.SendAuth
import com.dy.rider.eventbus.NotifyLogin
import com.dy.rider.http.Constant
import com.dy.rider.utils.toast
import com.orhanobut.logger.Logger
import org.greenrobot.eventbus.EventBus

class DDShareActivity : Activity(), IDDAPIEventHandler {

    private lateinit var iddShareApi: IDDShareApi

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            iddShareApi = DDShareApiFactory.createDDShareApi(this, Constant.APP_ID,false)
            iddShareApi.handleIntent(intent,this)
        }
        catch (e:Exception){
            Logger.d("DDShareActivity",e.message)
        }
    }

    override fun onResp(p0: BaseResp?) {
        // These are null-safe reads. A null response gives null codes and matches no branch, so it
        // goes straight to finish().
        val errorCode=p0?.mErrCode
        val errStr=p0?.mErrStr
        when(p0?.type){
            // auth response
            100->{
                if(p0 is SendAuth.Resp){
                    // Code 0 means success and -2 means the user cancelled. Any other code shows a
                    // toast with the SDK's error string appended.
                    when(errorCode){
                        0->{
                            toast("授权成功")
                            Constant.authCode=p0.code
                            EventBus.getDefault().post(NotifyLogin(p0.code))
                        }
                        -2->{
                            toast("授权取消")
                        }
                        else->{
                            toast("授权异常"+errStr)
                        }
                    }
                }
            }
        }
        finish()
    }

    override fun onReq(p0: BaseReq?) {

    }
}
