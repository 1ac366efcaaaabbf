/*
 * Binds each OrderBean to an undelivered-order row showing its start time, destination distance
 * and destination address; the Context argument is only passed in, not kept.
 */
package com.dy.rider.adapter

import android.content.Context

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dy.rider.R
import com.dy.rider.bean.OrderBean

import java.text.DecimalFormat

class UnDeliveryAdapter(mContext: Context, layoutId: Int) :
    BaseQuickAdapter<OrderBean, BaseViewHolder>(layoutId) {
    override fun convert(holder: BaseViewHolder, item: OrderBean) {
        // The pattern 0.# keeps at most one decimal and drops a zero one, so 2.46 shows as "2.5km"
        // and 4.0 as "4km".
        holder.setText(R.id.tvUnDeliveryTime, item.start_time)
            .setText(R.id.tvUnDeliveryDistance, DecimalFormat("0.#").format(item.end_distance)+"km")
            .setText(R.id.tvUnDeliveryAddress, item.end_address)
    }
}
