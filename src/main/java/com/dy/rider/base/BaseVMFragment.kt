/*
 * Base for fragments whose view models report failures through LiveData. createViewModel gets a
 * view model scoped to the host activity and observes its error and login-expiry streams on the
 * view lifecycle, so call it only once the view exists. Errors go to the overridable onError;
 * login expiry with true also opens the login screen and finishes the main activity.
 */
package com.dy.rider.base

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.dy.rider.ui.activity.LoginActivity
import com.dy.rider.ui.activity.MainActivity
import com.dy.rider.utils.ActivityManage
import com.dy.rider.utils.start
import com.dy.rider.utils.toastLong
import com.orhanobut.logger.Logger
import okhttp3.MediaType
import okhttp3.RequestBody

/**
 * Subclasses call createViewModel() to get a view model whose errors and login-expiry signals are
 * already wired to this fragment's view.
 */
abstract class BaseVMFragment : BaseFragment() {

    inline fun <reified VM : BaseViewModel> createViewModel(): VM {
        val viewModel =
            ViewModelProvider(activity!!).get(VM::class.java)
        viewModel.mException.observe(viewLifecycleOwner, Observer { exception ->
            onError(exception)
        })
        viewModel.loginStatusInvalid.observe(viewLifecycleOwner, Observer { state ->
            onError(Throwable("登录失效"))
            // Any emission toasts; only true navigates away.
            if (state) {
                start(LoginActivity::class.java)
                ActivityManage.finish(MainActivity::class.java)
            }
        })
        return viewModel
    }

    open fun onError(throwable: Throwable) {
        hideLoadingView()
        Logger.d("baseFragment", throwable.message)
        toastLong(throwable.message.toString())
    }

    fun createBody(p: String): RequestBody {
        return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), p)
    }


    fun createBodyPart(p: String): RequestBody {
        return RequestBody.create(MediaType.parse("multipart/form-data"), p)
    }

    @JvmName("createBodyPartExt")
    fun String.createBodyPart(): RequestBody = createBodyPart(this)
}
