/*
 * Callback that receives an input view's text once it is complete; SplitEditTextView calls it with
 * its full text.
 */
package com.dy.rider.widget.edit

interface OnInputListener {
    fun onInputFinished(content: String?)
}
