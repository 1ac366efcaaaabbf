/*
 * Confirms the ID-card dialog by comparing fragment.idCard with fragment.resultIdCard; a match
 * opens cargo confirmation for the order at fragment.pos.
 */
package com.dy.rider.ui.fragment

import android.app.Dialog
import android.view.View

import com.dy.rider.ui.activity.ConfirmCargoInfoActivity
import com.dy.rider.utils.start
import com.dy.rider.utils.toast

class IdCardSureClickListener(
    private val dialog: Dialog,
    private val fragment: UnClaimGoodsFragment
) : View.OnClickListener {

    // 校验身份证后四位，通过后进入确认货物信息
    override fun onClick(v: View?) {
        // An empty entry gets its own prompt instead of the mismatch message, and the dialog stays
        // open.
        if (fragment.idCard.isEmpty()) {
            fragment.toast("请输入身份证后四位")
            return
        }
        // Both values must match exactly, with no trimming, before cargo confirmation
        // opens for this order.
        if (fragment.idCard.isNotEmpty() && fragment.idCard == fragment.resultIdCard) {
            fragment.start(ConfirmCargoInfoActivity::class.java, mapOf("orderId" to fragment.pickOrders[fragment.pos].id))
            dialog.dismiss()
        } else {
            fragment.toast("身份证后四位不匹配")
        }
    }
}
