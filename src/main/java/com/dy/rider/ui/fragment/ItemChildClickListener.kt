/*
 * Handles taps on the buttons inside an order row of UnClaimGoodsFragment's list: navigation,
 * cancel, next status step and calling. Each branch checks its own condition and then shows one of
 * the fragment's dialogs, which act on the order at fragment.pos.
 */
package com.dy.rider.ui.fragment

import android.Manifest
import android.view.View

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.dy.rider.R
import com.dy.rider.http.Constant
import com.dy.rider.utils.PermissionListener
import com.dy.rider.utils.calcTimeDiff
import com.dy.rider.utils.rePermissions
import com.dy.rider.utils.toast
import com.scwang.smart.refresh.layout.SmartRefreshLayout

class ItemChildClickListener(private val fragment: UnClaimGoodsFragment) : OnItemChildClickListener {

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // 列表刷新中不响应点击
        if (fragment.requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayoutWork).isRefreshing) return
        // Dialogs opened below read pickOrders[pos], so the order the tapped row shows must be
        // recorded before any of them is shown.
        fragment.pos = fragment.pickOrders.indexOf(fragment.optionAdapter.getItem(position))
        when (view.id) {
            R.id.llNavTo -> {
                fragment.navDialog.show()
            }
            R.id.tvCancelTwo -> {
                // A cancel is allowed only while calcTimeDiff of the accept time is 5 or less. For
                // example, a result of 6 shows a toast and returns without opening the reason
                // dialog.
                if (calcTimeDiff(fragment.pickOrders[fragment.pos].accept_time) > 5) {
                    fragment.toast("已过期，不能取消~")
                    return
                }
                fragment.cancelReasonDialog.show()
            }
            R.id.tvSureTwo -> {
                // Marks the step as coming from the list, so an ID-card check posts to ver_idcard
                // rather than ver_idcard_detail.
                Constant.detail = false
                // flow_driver_type 1, 2 or 3 picks the confirm text. Any other value keeps the
                // text left from the last tap.
                if (fragment.pickOrders[fragment.pos].flow_driver_type == 1) {
                    fragment.tvConfirmContent.text = "确定开始去取货？"
                }
                if (fragment.pickOrders[fragment.pos].flow_driver_type == 2) {
                    fragment.tvConfirmContent.text = "确定已到达取货地？"
                }
                if (fragment.pickOrders[fragment.pos].flow_driver_type == 3) {
                    fragment.tvConfirmContent.text = "确定已经取到货？"
                }
                fragment.warnDialog.show()
            }
            R.id.tvContactTwo -> {
                // The contact dialog shows only once CALL_PHONE is granted. A refusal shows
                // nothing.
                rePermissions(fragment.activity!!, arrayOf(arrayOf(Manifest.permission.CALL_PHONE)), object : PermissionListener {
                    override fun onSuccess() {
                        fragment.contactDialog.show()
                    }
                })
            }
        }
    }
}
