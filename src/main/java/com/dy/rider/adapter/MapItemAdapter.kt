/*
 * Puts each String item into the mapTv view of the supplied row layout; BaseQuickAdapter calls
 * convert once per bound row.
 */
package com.dy.rider.adapter

import android.content.Context
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dy.rider.R

class MapItemAdapter(mContext: Context, layoutId: Int) :
    BaseQuickAdapter<String, BaseViewHolder>(
        layoutId
    ) {

    override fun convert(holder: BaseViewHolder, item: String) {
        holder.setText(R.id.mapTv, item)
    }

}
