/*
 * Shows each String item in ivOrderDetailImg through the loadImage extension from
 * com.dy.rider.utils, which decides how the string is resolved and loaded.
 */
package com.dy.rider.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dy.rider.R
import com.dy.rider.utils.loadImage

class OrderDetailImgAdapter(layoutId: Int) :
    BaseQuickAdapter<String, BaseViewHolder>(
        layoutId
    ) {

    override fun convert(holder: BaseViewHolder, item: String) {
        holder.getView<ImageView>(R.id.ivOrderDetailImg).loadImage(item)
    }
}
