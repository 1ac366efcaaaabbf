/*
 * Fills a monthly statistics row from a MonthStatisticsBean: the month label and date range, then
 * the finish, cancel, distance and distance_time values as given. Each setText returns the holder,
 * so the calls chain.
 */
package com.dy.rider.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dy.rider.R
import com.dy.rider.bean.MonthStatisticsBean

class MonthAdapter(layoutId: Int) :
    BaseQuickAdapter<MonthStatisticsBean, BaseViewHolder>(
        layoutId
    ) {
    override fun convert(holder: BaseViewHolder, item: MonthStatisticsBean) {
        holder.setText(R.id.tvMonthItemMonth, item.month)
            .setText(R.id.tvMonthItemTime, item.date_scope)
            .setText(R.id.tvMonthFull, item.finish)
            .setText(R.id.tvMonthCancel, item.cancel)
            .setText(R.id.tvMonthDistance, item.distance)
            .setText(R.id.tvMonthDuration, item.distance_time)
    }
}
