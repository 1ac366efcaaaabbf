/*
 * Sends a cancel request for the order at fragment.pos with the typed reason. Its init block shows
 * the answer when cancelOrder reports back.
 */
package com.dy.rider.ui.fragment

import android.view.View
import androidx.appcompat.widget.AppCompatEditText
import androidx.lifecycle.Observer

import com.dy.rider.R
import com.dy.rider.utils.toast
import com.scwang.smart.refresh.layout.SmartRefreshLayout

class ReasonSureClickListener(
    private val fragment: UnClaimGoodsFragment,
    private val editContent: AppCompatEditText
) : View.OnClickListener {

    override fun onClick(v: View?) {
        // Only an empty reason is refused, so text made only of spaces passes. The dialog stays
        // open.
        if (editContent.text.toString().isEmpty()) {
            fragment.toast("请填写取消原因~")
            return
        }
        fragment.cancelReasonDialog.dismiss()
        fragment.showLoadingView()
        // Each field goes as a multipart body part, and accept_time is sent back as the list holds
        // it.
        fragment.worksViewModel.cancelExpressOrder(
            mutableMapOf(
                "order_id" to fragment.createBodyPart(fragment.pickOrders[fragment.pos].id),
                "reason" to fragment.createBodyPart(editContent.text.toString()),
                "accept_time" to fragment.createBodyPart(fragment.pickOrders[fragment.pos].accept_time)
            )
        )
    }

    init {
        // Registered once: clears the reason, then reloads the list so the cancelled order leaves it.
        fragment.worksViewModel.cancelOrder.observe(fragment.viewLifecycleOwner, Observer { response ->
            editContent.setText("")
            // Hides the loading view that onClick showed.
            fragment.hideLoadingView()
            fragment.toast(response.msg)
            fragment.requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayoutWork).autoRefresh()
        })
    }
}
