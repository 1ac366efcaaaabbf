/*
 * Standalone helpers that format and validate input strings and read or override one activity
 * window's brightness; they share no state.
 */
package com.dy.rider.utils

import android.app.Activity
import android.view.Window
import android.view.WindowManager
import java.math.RoundingMode
import java.text.DecimalFormat
import java.util.Date
import java.util.regex.Pattern

fun String.format2Point(str: String = this): String {
    val format = DecimalFormat("0.0")
    // 设置四舍五入模式
    format.roundingMode = RoundingMode.HALF_UP
    // Rounds HALF_UP to one decimal: "2.25" gives "2.3" and "2" gives "2.0". Non-numeric text
    // throws NumberFormatException.
    return format.format(str.toDouble())
}

fun getSecondTimestamp(): String {
    // Integer division drops the milliseconds, so 12999 ms becomes "12".
    val time = System.currentTimeMillis()
    //时间戳转为时间
    val date = Date(time)
    //获取转换后10位的时间戳
    return (date.time / 1000).toString()
}


fun isContainChinese(str: String): Boolean {
    // find returns true for a single matching ideograph or listed full-width punctuation mark
    // anywhere in str.
    return Pattern.compile("[\\u4E00-\\u9FA5！，。（）《》“”？：；【】]").matcher(str).find()
}

/**
 * 获取当前Activity window亮度
 */
fun Activity.getWindowBrightness() = this.window.attributes.screenBrightness

/**
 * 设置当前Activity window亮度
 */
fun Activity.setWindowBrightness(brightness: Float) {
    val window: Window = this.window
    val lp: WindowManager.LayoutParams = this.window.attributes
    // Values outside 0..1, such as 1.5, become BRIGHTNESS_OVERRIDE_NONE so the system brightness
    // applies. Assigning lp back makes the window use the change.
    lp.screenBrightness = if (brightness > 1 || brightness < 0) WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE else brightness
    window.attributes = lp
}

fun regexPhone(phone: String):Boolean{
    return Pattern.compile("^((13[0-9])|(14[0,1,4-9])|(15[0-3,5-9])|(16[2,5,6,7])|(17[0-8])|(18[0-9])|(19[0-3,5-9]))\\d{8}$").matcher(phone).matches()
}

fun regexPwd(pwd: String):Boolean{
    // Requires at least one letter, one digit from 1 to 9 and one non-word character, with a total
    // length of 8 to 16.
    return Pattern.compile("^(?=.*[a-zA-Z])(?=.*[1-9])(?=.*[\\W]).{8,16}$").matcher(pwd).matches()
}
