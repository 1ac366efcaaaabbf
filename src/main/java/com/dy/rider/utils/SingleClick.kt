package com.dy.rider.utils

import android.view.View
import android.widget.Checkable

/**
 * Shared by every view and both overloads, so a click on one view also blocks clicks on other
 * views for the interval.
 */
var lastClickTime = 0L
/**
 * 点击事件
 *
 * @param time 去抖间隔，默认500ms
 * @receiver View
 * @param block Function1<T, Unit>
 */
inline fun <T : View> T.singleClick(time: Long = 500, crossinline block: (T) -> Unit) {

    setOnClickListener(object : View.OnClickListener {
        override fun onClick(v: View?) {
            val currentTimeMillis = System.currentTimeMillis()
            //点击事件还在时间间隔之内，并且不是 Checkable 控件，就直接不触发
            if (currentTimeMillis - lastClickTime > time || this@singleClick is Checkable) {
                lastClickTime = currentTimeMillis
                block(this@singleClick)
            }
        }
    })
}

/**
 * 点击事件内部在加入、去抖动的功能
 * @receiver T: View
 * @param onClickListener View.OnClickListener
 * @param time Long
 */
inline fun <T : View> T.singleClick(
    onClickListener: View.OnClickListener,
    time: Long = 800
) {

    setOnClickListener(object : View.OnClickListener {
        override fun onClick(v: View?) {
            //获取当前系统时间
            val currentTime = System.currentTimeMillis()
            //点击事件还在时间间隔之内，并且不是 Checkable 控件，就直接不触发
            if ((currentTime - lastClickTime > time) || this@singleClick is Checkable) {
                lastClickTime = currentTime
                onClickListener.onClick(this@singleClick)
            }
        }
    })
}
