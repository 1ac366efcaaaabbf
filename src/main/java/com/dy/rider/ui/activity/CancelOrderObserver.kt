/*
 * Handles the cancel-order result by hiding the loading view, toasting the server message and
 * finishing the order detail screen, whatever the message says.
 */
package com.dy.rider.ui.activity

import androidx.lifecycle.Observer

import com.dy.rider.http.ConnResponse
import com.dy.rider.utils.toast

class CancelOrderObserver(private val reasonListener: CancelReasonClickListener) : Observer<ConnResponse<*>> {
    override fun onChanged(result: ConnResponse<*>) {
        reasonListener.activity.hideLoadingView()
        toast(reasonListener.activity, result.msg)
        reasonListener.activity.finish()
    }
}
