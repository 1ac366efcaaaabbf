/*
 * Builds one Retrofit service on first use. It has 15-second connect and read timeouts, Gson
 * bodies and baseUrl as the root. Every call passes the token interceptor, which adds the token
 * header and turns server error codes -2 and -3 into exceptions that ExceptionHandle maps to
 * ApiException codes.
 */
package com.dy.rider.http

import com.dy.rider.App
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import org.json.JSONObject
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

object RetrofitClient {
    /**
     * The one setting: the API base URL. Read once, when service is first used.
     */
    var baseUrl = "http://127.0.0.1:8086/"

    val service: ConnService by lazy {
        val client = OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .addInterceptor(TokenInterceptor())
            .build()
        Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(ConnService::class.java)
    }

    /**
     * Sends App.token with every request. An answer with error_code -2 becomes a TokenException,
     * -3 an IdCardException carrying the answer's data object as JSON.
     */
    private class TokenInterceptor : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            val request = chain.request().newBuilder().header("token", App.token).build()
            val response = chain.proceed(request)
            val json = try {
                // peekBody copies up to 1 MiB without consuming the body, so Gson can still read
                // the response that is returned; a body that is not a JSON object leaves the
                // response untouched.
                JSONObject(response.peekBody(1024 * 1024).string())
            } catch (e: Exception) {
                return response
            }
            when (json.optInt("error_code")) {
                -2 -> {
                    // Closed before throwing, because the caller never receives this response.
                    response.close()
                    throw TokenException(json.optString("msg"))
                }
                -3 -> {
                    response.close()
                    throw IdCardException(json.optJSONObject("data")?.toString() ?: "{}")
                }
            }
            return response
        }
    }
}
