/*
 * Runs network calls off the main thread and turns their outcome into callbacks or LiveData
 * signals. request launches in viewModelScope and runs the call on the IO dispatcher through
 * tryCatch, which converts any thrown exception into a ConnResponse with a negative error_code. It
 * then branches on that code back on the main dispatcher. Codes 0 and -5 reach the caller's
 * callback; token expiry and other failures are published through loginStatusInvalid and
 * mException for the fragment to observe.
 */
package com.dy.rider.base

import android.text.TextUtils
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dy.rider.common.UserRepository
import com.dy.rider.http.ConnResponse
import com.dy.rider.http.Constant
import com.dy.rider.http.ExceptionHandle
import com.dy.rider.http.IdCardException
import com.dy.rider.http.TokenException
import com.dy.rider.eventbus.VER_IDCARD
import com.dy.rider.eventbus.VER_IDCARD_DETAIL
import com.jeremyliao.liveeventbus.LiveEventBus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

open class BaseViewModel : ViewModel(), LifecycleObserver {

    /**
     * Created on first use, one per view model instance.
     */
    protected val userRepository by lazy {
        UserRepository()
    }

    val mException = MutableLiveData<Throwable>()
    val loginStatusInvalid = MutableLiveData<Boolean>()

    fun <T> request(
        request: suspend CoroutineScope.() -> ConnResponse<T>,
        success: (ConnResponse<T>) -> Unit
    ) {
        runOnIo(request, success)
    }

    private fun <T> runOnIo(
        request: suspend CoroutineScope.() -> ConnResponse<T>,
        success: (ConnResponse<T>) -> Unit
    ) {
        // viewModelScope dispatches on the main thread, so the LiveData value assignments below
        // are allowed, and the job is cancelled when the view model is cleared.
        viewModelScope.launch {
            val response = withContext(Dispatchers.IO) { tryCatch(request) }
            // Example: a thrown TokenException yields code -2, which clears stored user data and
            // emits true to loginStatusInvalid.
            if (response.error_code == 0) {
                success(response)
            } else if (response.error_code == -2) {
                userRepository.clearUserInfo()
                loginStatusInvalid.value = true
            } else if (response.error_code == -5) {
                success(response)
            } else if (response.error_code != -3) {
                if (!TextUtils.isEmpty(response.msg)) {
                    mException.value = Throwable(response.msg)
                } else {
                    mException.value = Throwable("未知异常")
                }
            }
        }
    }

    private suspend fun <T> tryCatch(
        tryBlock: suspend CoroutineScope.() -> ConnResponse<T>
    ): ConnResponse<T> {
        return coroutineScope {
            try {
                tryBlock()
            } catch (e: Throwable) {
                e.printStackTrace()
                val msg = ExceptionHandle.handleException(e).message
                val response = ConnResponse<T>()
                if (!TextUtils.isEmpty(msg)) {
                    response.msg = msg
                } else {
                    response.msg = "未知异常"
                }
                //Exception: -1
                //Token失效: -2
                response.error_code = -1
                if (e is TokenException) {
                    response.error_code = -2
                }
                if (e is IdCardException) {
                    response.error_code = -3
                    // Assumes the handled message is a JSON object with an id_card field.
                    val id_card = JSONObject(msg).getString("id_card")
                    if (Constant.isDetail()) {
                        LiveEventBus.get(VER_IDCARD_DETAIL, String::class.java)
                            .post(id_card)
                    } else {
                        LiveEventBus.get(VER_IDCARD, String::class.java)
                            .post(id_card)
                    }
                }
                response
            }
        }
    }
}
