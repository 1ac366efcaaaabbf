/*
 * Binds UserFunBean entries to rows of the user function list, each with an icon background, a
 * title and either an arrow or a subtitle.
 */
package com.dy.rider.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dy.rider.R
import com.dy.rider.base.UserFunBean

class UseFunAdapter(layoutId: Int) : BaseQuickAdapter<UserFunBean, BaseViewHolder>(layoutId) {
    override fun convert(holder: BaseViewHolder, item: UserFunBean) {
        // When isIcon is true the arrow shows and the subtitle is removed; when false the arrow is
        // made invisible but keeps its space and the subtitle shows.
        holder.setBackgroundResource(R.id.ivUserIconDrawable, item.icon)
            .setText(R.id.tvUserTitle, item.title)
            .setVisible(R.id.ivArrow, item.isIcon)
            .setGone(R.id.tvUserSub, item.isIcon)
            .setText(R.id.tvUserSub, item.sub)
    }
}
