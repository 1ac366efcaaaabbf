/*
 * Binds each OrderContactBeanItem to a contact row, putting names in tvContactName and value in
 * tvContactmobile, the same view ids that ContactAdapter fills.
 */
package com.dy.rider.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dy.rider.R
import com.dy.rider.bean.OrderContactBeanItem

class OrderContactAdapter(layoutId: Int) :
    BaseQuickAdapter<OrderContactBeanItem, BaseViewHolder>(layoutId) {

    override fun convert(holder: BaseViewHolder, item: OrderContactBeanItem) {
        holder.setText(R.id.tvContactName,item.names)
        holder.setText(R.id.tvContactmobile,item.value)
    }

}
