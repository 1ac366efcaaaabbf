/*
 * Displays each PhotoBean by passing its filePath to the loadImage extension on ivTakePhoto.
 * filePath is the only bean field this adapter reads.
 */
package com.dy.rider.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dy.rider.R
import com.dy.rider.bean.PhotoBean
import com.dy.rider.utils.loadImage

class TakePhotoAdapter(layoutId: Int) : BaseQuickAdapter<PhotoBean, BaseViewHolder>(layoutId) {

    override fun convert(holder: BaseViewHolder, item: PhotoBean) {

        holder.getView<ImageView>(R.id.ivTakePhoto).loadImage(item.filePath)
    }
}
