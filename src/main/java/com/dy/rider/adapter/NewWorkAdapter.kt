/*
 * Renders one order card per OrderBean. Start time, addresses and order name are copied as given.
 * Both distances are formatted to at most one decimal with a km suffix. The insured-fee views show
 * only when is_insured_fee is not 0. credits_log_id picks the background and label of
 * tvWorkOrderCredits, and type_id picks those of tvWorkOrderType, with a fallback for unmatched
 * codes. Visibility is set explicitly on every bind because rows are recycled.
 */
package com.dy.rider.adapter

import android.content.Context
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dy.rider.R
import com.dy.rider.bean.OrderBean
import java.text.DecimalFormat

class NewWorkAdapter(mContext: Context, layoutId: Int) :
    BaseQuickAdapter<OrderBean, BaseViewHolder>(
        layoutId
    ) {

    var mContext = mContext

    override fun convert(holder: BaseViewHolder, item: OrderBean) {
        // DecimalFormat("0.#") drops a trailing zero and keeps at most one decimal, so 3.46 shows
        // as "3.5km" and 2.0 as "2km".
        holder.setText(R.id.tvWorkTimeAndType, item.start_time)
            .setText(R.id.tvWorkClaimDistance, "${DecimalFormat("0.#").format(item.start_distance)}km")
            .setText(R.id.tvWorkClaimName, item.start_address)
            .setText(R.id.tvWorkDeliverDistance, "${DecimalFormat("0.#").format(item.end_distance)}km")
            .setText(R.id.tvWorkDeliverName, item.end_address)
            .setText(R.id.tvWorkTypeName, item.order_name)
            .setGone(R.id.tvWorkOrderInsuredFee, item.is_insured_fee == 0)
            .setGone(R.id.tvInsuredFee, item.is_insured_fee == 0)
            .setText(R.id.tvInsuredFee, "保价\b${item.insured_fee_cost} 元")
            .setGone(R.id.tvWorkOrderCredits, false)
            .setBackgroundResource(
                R.id.tvWorkOrderCredits, when (item.credits_log_id) {
                    0 -> R.color.color_448
                    1 -> R.color.color_bfc
                    2 -> R.color.color_0fb
                    else -> R.color.color_bfc

                }
            )
            .apply {
                // This runs after tvWorkOrderCredits was made visible above, so a recycled row
                // hidden for an earlier item shows again. An unmatched code such as 5 gets the
                // color_bfc background and is then hidden.
                when (item.credits_log_id) {

                    0 -> {
                        setText(
                            R.id.tvWorkOrderCredits, "城际"
                        )
                    }
                    1 -> {
                        setText(
                            R.id.tvWorkOrderCredits, "商城"
                        )
                    }
                    2 -> {
                        setText(
                            R.id.tvWorkOrderCredits, "同城"
                        )
                    }
                    else -> {
                        setGone(
                           R.id.tvWorkOrderCredits, true
                        )

                    }

                }
            }
            .setBackgroundResource(R.id.tvWorkOrderType, when (item.type_id) {
                "1" -> {
                    // type_id is compared as a String, so only "1", "2" and "3" match; any other
                    // value gets color_bfc here and the fallback label below.
                    R.color.color_f1b

                }
                "2" -> {
                    R.color.color_fe9


                }
                "3" -> {
                    R.color.color_b57

                }
                else -> R.color.color_bfc

            })
            .setText(R.id.tvWorkOrderType, when (item.type_id) {
                "1" -> {
                    "接单"
                }
                "2" -> {
                    "送单"
                }
                "3" -> {
                    "预约"


                }
                else -> "未知"

            })

    }

}
