/*
 * Binds each ContactBeanItem into a row of the given layout, showing user_name and mobile; mobile
 * is converted with toString() before it is set as text.
 */
package com.dy.rider.adapter

import android.content.Context
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dy.rider.R
import com.dy.rider.bean.ContactBeanItem

class ContactAdapter(mContext: Context, layoutId: Int) :
    BaseQuickAdapter<ContactBeanItem, BaseViewHolder>(
        layoutId
    ) {

    override fun convert(holder: BaseViewHolder, item: ContactBeanItem) {
        holder.setText(R.id.tvContactName, item.user_name)
        holder.setText(R.id.tvContactmobile, item.mobile.toString())
    }

}
