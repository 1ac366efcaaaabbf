/*
 * Renders one Cancel item: cancel_time followed by a fixed label goes into tvUserOrderCancelTime,
 * then the start address, end address and order_name fill their own views through chained setText
 * calls.
 */
package com.dy.rider.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dy.rider.R
import com.dy.rider.bean.Cancel

class TodayCancelAdapter(layout: Int) :
    BaseQuickAdapter<Cancel, BaseViewHolder>(layout) {

    override fun convert(holder: BaseViewHolder, item: Cancel) {
        holder.setText(R.id.tvUserOrderCancelTime, "${item.cancel_time}\b\b取消")
            .setText(R.id.tvUserOrderCancelStartAddress, item.start_address)
            .setText(R.id.tvUserOrderCancelEndAddress, item.end_address)
            .setText(R.id.tvUserCancelOrderName, item.order_name)
    }
}
