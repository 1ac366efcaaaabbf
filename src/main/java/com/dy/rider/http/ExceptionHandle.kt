package com.dy.rider.http

import com.google.gson.JsonParseException
import com.google.gson.stream.MalformedJsonException
import org.json.JSONException
import retrofit2.HttpException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

object ExceptionHandle {
    /**
     * Turns a failed request into an ApiException with a readable message. An IdCardException's
     * message is the JSON BaseViewModel parses, so it passes unchanged.
     */
    fun handleException(e: Throwable): ApiException {
        return when (e) {
            is IdCardException -> ApiException(-3, e.message.toString())
            is TokenException -> ApiException(-2, e.message ?: "")
            is UnknownHostException, is ConnectException -> ApiException(-1, "网络连接失败，请检查网络~")
            is SocketTimeoutException -> ApiException(-1, "网络超时，请稍后再试~")
            is JsonParseException, is JSONException, is MalformedJsonException -> ApiException(-1, "数据解析错误")
            is HttpException -> ApiException(e.code(), "网络错误")
            else -> ApiException(-1, e.message ?: "")
        }
    }
}
