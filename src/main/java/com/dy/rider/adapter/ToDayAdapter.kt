/*
 * Renders a row for each Fulfill item. The title is km_driver_pickup_time_end followed by a fixed
 * label, and the subtitle joins accept_time, a fixed label and consume_time. The start address,
 * end address and order_name each fill their own views.
 */
package com.dy.rider.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dy.rider.R
import com.dy.rider.bean.Fulfill

class ToDayAdapter(layoutId: Int) :
    BaseQuickAdapter<Fulfill, BaseViewHolder>(
        layoutId
    ) {
    override fun convert(holder: BaseViewHolder, item: Fulfill) {
        holder.setText(R.id.tvUserOrderTitle, "${item.km_driver_pickup_time_end}\b\b送达")
            .setText(R.id.tvUserOrderSub, "${item.accept_time}接单\b\b${item.consume_time}")
            .setText(R.id.tvUserOrderStartAddress, item.start_address)
            .setText(R.id.tvUserOrderEndAddress, item.end_address)
            .setText(R.id.tvUserOrderType, item.order_name)

    }
}
