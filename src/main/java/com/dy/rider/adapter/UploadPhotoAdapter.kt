/*
 * Binds PhotoBean items to upload-grid cells, where an item whose filePath is exactly "tag" acts
 * as the add-photo placeholder rather than a real image.
 */
package com.dy.rider.adapter

import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dy.rider.R
import com.dy.rider.bean.PhotoBean
import com.dy.rider.utils.loadImage

class UploadPhotoAdapter(layoutId: Int) : BaseQuickAdapter<PhotoBean, BaseViewHolder>(layoutId) {
    override fun convert(holder: BaseViewHolder, item: PhotoBean) {
        val imageView = holder.getView<ImageView>(R.id.ivUploadPhoto)
        // The delete icon is gone only for the placeholder, so only real photos show it.
        holder.setGone(R.id.ivUploadDel, "tag" == item.filePath).apply {
            if ("tag" == item.filePath) {
                imageView.setImageResource(R.drawable.ic_photo_add_grey)
            } else {
                // Any other filePath is handed to the loadImage extension to load into the cell.
                imageView.loadImage(item.filePath)
            }
        }
    }
}
