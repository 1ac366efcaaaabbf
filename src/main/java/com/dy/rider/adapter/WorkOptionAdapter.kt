/*
 * Binds each OrderBean to an active-order card with pickup and drop-off addresses and distances,
 * the order name, an optional insured-fee label, a source tag, a status badge and a step button.
 * Values come straight from the bean, so an unknown code falls to a fallback branch.
 */
package com.dy.rider.adapter

import android.content.Context

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dy.rider.R
import com.dy.rider.bean.OrderBean
import com.dy.rider.utils.calcTimeDiff

import java.text.DecimalFormat

class WorkOptionAdapter(mContext: Context, layoutId: Int) :
    BaseQuickAdapter<OrderBean, BaseViewHolder>(layoutId) {
    var mContext: Context = mContext
    override fun convert(holder: BaseViewHolder, item: OrderBean) {
        // The second cancel button hides once calcTimeDiff(accept_time) exceeds 5; both
        // insured-fee views hide when is_insured_fee is 0. The credits tag is first shown here and
        // may be hidden again below.
        holder.setText(R.id.tvOptionTimeAndType, item.start_time)
            .setText(R.id.tvOptionDeliverDistance, DecimalFormat("0.#").format(item.end_distance)+"km")
            .setText(R.id.tvOptionClaimName, item.start_address)
            .setText(R.id.tvOptionDeliverName, item.end_address)
            .setText(R.id.tvOptionClaimDistance, DecimalFormat("0.#").format(item.start_distance)+"km")
            .setText(R.id.tvOptionOrderName, item.order_name)
            .setGone(R.id.tvCancelTwo, calcTimeDiff(item.accept_time) > 5)
            .setGone(R.id.tvOptionInsuredFee,item.is_insured_fee == 0)
            .setGone(R.id.tvUnClaimInsuredFee,item.is_insured_fee == 0)
            .setText(R.id.tvUnClaimInsuredFee,"保价\b"+item.insured_fee_cost+" 元")
            .setGone(R.id.tvOptionCredits, false)
            .setBackgroundResource(R.id.tvOptionCredits,
                when(item.credits_log_id){
                    // Codes 1 and any unknown value share one background, so only 2 and 0 differ.
                    1 -> R.color.color_bfc
                    2 -> R.color.color_0fb
                    0 -> R.color.color_448
                    else -> R.color.color_bfc
                }
            )
        // The else branch hides the tag again, overriding the setGone(false) above, so an unknown
        // code shows no label.
        when(item.credits_log_id){
            1 -> {
                holder.setText(R.id.tvOptionCredits,"商城")
            }
            2 -> {
                holder.setText(R.id.tvOptionCredits,"同城")
            }
            0 -> {
                holder.setText(R.id.tvOptionCredits,"城际")
            }
            else -> {
                holder.setGone(R.id.tvOptionCredits,true)
            }
        }
        // Step-button text follows flow_driver_type from 1 to 4; 4 and any other value share the
        // same text.
        when(item.flow_driver_type) {
            1 -> {
                holder.setText(R.id.tvSureTwo,"去取货")
            }
            2 -> {
                holder.setText(R.id.tvSureTwo,"已到达")
            }
            3 -> {
                holder.setText(R.id.tvSureTwo,"已取货")
            }
            4 -> {
                holder.setText(R.id.tvSureTwo,"确认收货")
            }
            else -> {
                holder.setText(R.id.tvSureTwo,"确认收货")
            }
        }
        // type_id is compared as a string, so "1" matches but an int-like value such as " 1" falls
        // to the fallback color and text.
        holder.setBackgroundResource(R.id.tvOptionStatus,
            when (item.type_id) {
                "1" -> R.color.color_f1b
                "2" -> R.color.color_fe9
                "3" -> R.color.color_b57
                else -> R.color.color_bfc
            }
        ).setText(
                R.id.tvOptionStatus,
                when (item.type_id) {
                    "1" -> "接单"
                    "2" -> "送单"
                    "3" -> "预约"
                    else -> "未知"
                }
            )
    }


}
