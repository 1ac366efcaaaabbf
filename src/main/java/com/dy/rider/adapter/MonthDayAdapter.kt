/*
 * Fills a per-day statistics row from a MonthForDayBean: date_scope goes into tvMonthDay, then the
 * finish, cancel, distance and distance_time values are set as given through chained setText
 * calls.
 */
package com.dy.rider.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dy.rider.R
import com.dy.rider.bean.MonthForDayBean

class MonthDayAdapter(layoutId: Int) :
    BaseQuickAdapter<MonthForDayBean, BaseViewHolder>(
        layoutId
    ) {

    override fun convert(holder: BaseViewHolder, item: MonthForDayBean) {
        holder.setText(R.id.tvMonthDay, item.date_scope)
            .setText(R.id.tvMonthDayFull, item.finish)
            .setText(R.id.tvMonthDayCancel, item.cancel)
            .setText(R.id.tvMonthDayDistance, item.distance)
            .setText(R.id.tvMonthDayDuration, item.distance_time)
    }
}
