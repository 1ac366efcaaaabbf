/*
 * Builds a TextWatcher from a lambda block. registerTextWatcher applies the block to a
 * TextWatcherBuilder, which stores the afterTextChanged handler. The returned watcher calls that
 * handler on each edit and does nothing in the other two callbacks.
 */
package com.dy.rider.widget

import android.text.Editable
import android.text.TextWatcher

class TextWatcherBuilder {
    /**
     * Stays null if the block never calls afterTextChanged. A second call replaces the first
     * handler.
     */
    internal var after: ((Editable?) -> Unit)? = null

    fun afterTextChanged(block: (Editable?) -> Unit) {
        after = block
    }
}

/**
 * A TextWatcher built with a DSL; only afterTextChanged is forwarded.
 */
fun registerTextWatcher(init: TextWatcherBuilder.() -> Unit): TextWatcher {
    val builder = TextWatcherBuilder().apply(init)
    return object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable?) {
            builder.after?.invoke(s)
        }
    }
}
