package com.dy.rider.utils

import android.app.Dialog
import android.content.Context
import android.view.Gravity

// Extension forms of DialogUtil's createDialog and createCancelConfirm. They live in their own
// file, since in DialogUtil.kt they would clash on the JVM with the plain forms.
fun Context.createDialog(
    layoutId: Int, widthRatio: Double = 0.8, gravity: Int = Gravity.CENTER, cancelable: Boolean = true
): Dialog = createDialog(this, layoutId, widthRatio, gravity, cancelable)

fun Context.createCancelConfirm(layoutId: Int): Dialog = createCancelConfirm(this, layoutId)
