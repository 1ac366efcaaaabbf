package com.dy.rider.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dy.rider.R

/**
 * The chosen filter chips; each item is the chip's label.
 */
class FlexBoxAdapter(layoutId: Int) : BaseQuickAdapter<String, BaseViewHolder>(layoutId) {

    override fun convert(holder: BaseViewHolder, item: String) {
        holder.setText(R.id.tvFilter, item)
    }
}
