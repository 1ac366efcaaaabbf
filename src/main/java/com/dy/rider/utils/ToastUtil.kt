package com.dy.rider.utils

import android.content.Context
import android.widget.Toast
import androidx.fragment.app.Fragment

/**
 * 上下文扩展函数
 *
 * @param text String
 */
fun Context.toast(text: String) {
    // Toast.makeText needs a thread with a Looper, normally the main thread.
    Toast.makeText(this, text, Toast.LENGTH_SHORT).show()
}

/**
 * 上下文扩展函数
 *
 * @param resId Int
 */
fun Context.toast(resId: Int) {
    Toast.makeText(this, resources.getString(resId), Toast.LENGTH_SHORT).show()

}

/**
 * 上下文扩展函数
 *
 * @param text String
 */
fun Context.toastLong(text: String) {
    Toast.makeText(this, text, Toast.LENGTH_LONG).show()
}

/**
 * 上下文扩展函数
 *
 * @param resId Int
 */
fun Context.toastLong(resId: Int) {
    Toast.makeText(this, resources.getString(resId), Toast.LENGTH_LONG).show()

}

/**
 * 片段扩展函数
 *
 * @param text String
 */
fun Fragment.toast(text: String) {
    // The fragment's context may be null when detached; the resId variants call resources, which
    // throws IllegalStateException when the fragment is not attached.
    Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
}

/**
 * 片段扩展函数
 *
 * @param resId Int
 */
fun Fragment.toast(resId: Int) {
    Toast.makeText(context, resources.getString(resId), Toast.LENGTH_SHORT).show()

}

/**
 * 片段扩展函数
 *
 * @param text String
 */
fun Fragment.toastLong(text: String) {
    Toast.makeText(context, text, Toast.LENGTH_LONG).show()
}

/**
 * 片段扩展函数
 *
 * @param resId Int
 */
fun Fragment.toastLong(resId: Int) {
    Toast.makeText(context, resources.getString(resId), Toast.LENGTH_LONG).show()

}
