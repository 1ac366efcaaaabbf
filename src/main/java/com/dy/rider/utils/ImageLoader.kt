package com.dy.rider.utils

import android.widget.ImageView
import com.bumptech.glide.Glide

class ImageOptions {
    /**
     * Drawable shown while loading and on failure; 0 means none.
     */
    var placeholder: Int = 0
}

/**
 * url is a web address or a local file path.
 */
fun ImageView.loadImage(url: String, options: ImageOptions = ImageOptions()) {
    var request = Glide.with(this).load(url)
    if (options.placeholder != 0) request = request.placeholder(options.placeholder).error(options.placeholder)
    request.into(this)
}
