/*
 * Confirm button of the ID-card dialog. It compares the typed last four ID digits with the
 * expected value. On a match it opens ConfirmCargoInfoActivity for the order, then closes the
 * dialog and the screen; otherwise it shows a toast.
 */
package com.dy.rider.ui.activity

import android.app.Dialog
import android.view.View

import com.dy.rider.utils.hideSoftInput
import com.dy.rider.utils.start
import com.dy.rider.utils.toast

class ShipmentsConfirmClickListener(
    private val dialog: Dialog,
    private val activity: OrderDetailActivity
) : View.OnClickListener {
    override fun onClick(view: View?) {
        // The keyboard is hidden on every tap, whether or not the check passes.
        activity.tvIdCardSure.hideSoftInput()
        if (activity.idCard.isEmpty()) {
            toast(activity, "请输入身份证后四位")
        } else if (activity.idCard.isNotEmpty() && activity.idCard == activity.resultIdCard) {
            activity.start(
                ConfirmCargoInfoActivity::class.java,
                mapOf("orderId" to activity.orderId)
            )
            dialog.dismiss()
            activity.finish()
        } else {
            toast(activity, "身份证后四位不匹配")
        }
    }
}
