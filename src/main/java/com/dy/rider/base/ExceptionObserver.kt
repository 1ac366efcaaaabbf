/*
 * Toasts a failure's message, hides the activity's loading view, then passes the failure to its
 * onError.
 */
package com.dy.rider.base

import androidx.lifecycle.Observer
import com.dy.rider.utils.toast

class ExceptionObserver(private val activity: BaseVMActivity) : Observer<Throwable> {
    override fun onChanged(exception: Throwable) {
        activity.toast(exception.message.toString())
        activity.hideLoadingView()
        activity.onError(exception)
    }
}
