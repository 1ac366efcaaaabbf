// Stand-in for the DingTalk share SDK's messages: the sign-in request and its response.
package com.android.dingtalk.share.ddsharemodule.message

abstract class BaseReq {
    abstract val type: Int
}

abstract class BaseResp {
    /** 0 = ok, -2 = cancelled. */
    @JvmField
    var mErrCode: Int = 0

    @JvmField
    var mErrStr: String? = null

    abstract val type: Int
}

class SendAuth private constructor() {
    class Req : BaseReq() {
        @JvmField
        var scope: String? = null

        @JvmField
        var state: String? = null

        override val type: Int get() = TYPE_AUTH

        /** The API level this request needs from DingTalk. */
        val supportVersion: Int get() = API_LEVEL
    }

    class Resp : BaseResp() {
        @JvmField
        var code: String = ""

        @JvmField
        var state: String? = null

        override val type: Int get() = TYPE_AUTH
    }

    companion object {
        /** Type of sign-in requests and responses. */
        const val TYPE_AUTH = 100

        /** API level of the sign-in request; the stand-in DingTalk supports exactly this level. */
        const val API_LEVEL = 1
    }
}
