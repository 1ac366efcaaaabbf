/*
 * Confirm button of the cancel-reason dialog. An empty reason only shows a toast. Otherwise the
 * dialog closes, loading shows, and the order id, reason and accept time go to cancelExpressOrder
 * as body parts.
 */
package com.dy.rider.ui.activity

import android.view.View
import androidx.appcompat.widget.AppCompatEditText

import com.dy.rider.utils.toast

class CancelReasonClickListener(
    val activity: OrderDetailActivity,
    private val editContent: AppCompatEditText
) : View.OnClickListener {

    override fun onClick(v: View?) {
        // Only a truly empty field is rejected, so a reason made of spaces passes.
        if (editContent.text.toString().isEmpty()) {
            toast(activity, "请填写取消原因~")
            return
        }
        activity.cancelReasonDialog.dismiss()
        activity.showLoadingView()
        activity.worksViewModel.cancelExpressOrder(
            mutableMapOf(
                "order_id" to activity.createBodyPart(activity.orderDetailBean.id),
                "reason" to activity.createBodyPart(editContent.text.toString()),
                "accept_time" to activity.createBodyPart(activity.orderDetailBean.accept_time)
            )
        )
        activity.worksViewModel.cancelOrder.observe(activity, CancelOrderObserver(this))
    }
}
