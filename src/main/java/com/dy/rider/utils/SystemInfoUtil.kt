package com.dy.rider.utils

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Resources
import android.os.Build
import java.text.SimpleDateFormat
import java.util.Date

/**
 * 获取版本号名称
 *
 * @param context 上下文
 * @return String
 */
fun getAppVersionName(context: Context): String {
    return context.packageManager
        .getPackageInfo(context.packageName, 0)
        .versionName
}

/**
 * 获取版本号code
 *
 * @param context 上下文
 * @return Long
 */
@SuppressLint("ObsoleteSdkInt")
fun getAppVersionCode(context: Context): Long {
    val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
    // longVersionCode exists only from API 28 (P); older releases offer just the int versionCode.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        packageInfo.longVersionCode
    } else {
        packageInfo.versionCode.toLong()
    }
}

/**
 * 获取状态栏高度
 *
 * @param context 上下文
 * @return Int
 */
fun getStatusBarHeight(context: Context): Int {
    val resources: Resources = context.resources
    // Looks up the framework's own dimension by name; an id of 0 means not found, and
    // getDimensionPixelSize then throws.
    val resourceId: Int = resources.getIdentifier("status_bar_height", "dimen", "android")
    return resources.getDimensionPixelSize(resourceId)
}

/**
 * 时间格式转换
 *
 * @param date Date
 * @param matter String
 * @return String
 */
fun timeFormatter(date: Date, matter: String = "yyyy-MM-dd"): String {
    // SimpleDateFormat is not thread-safe, so each call builds its own, using the default locale
    // and time zone.
    val sdf = SimpleDateFormat(matter)
    return sdf.format(date)
}

/**
 * 毫秒转时间格式
 *
 * @param time Long
 * @param matter String
 * @return String
 */
fun longTimeFormatter(time: Long, matter: String = "yyyy-MM-dd"): String {
    val sdf = SimpleDateFormat(matter)
    return sdf.format(time)
}

/**
 *
 * 计算时间间隔
 */
fun calcTimeDiff(sTime: String): Long {
    // Both sides drop year and seconds, giving whole minutes within one year; "05-01 10:00" read
    // at 05-01 10:45 gives 45.
    val format = SimpleDateFormat("MM-dd HH:mm")
    val startDate = format.parse(sTime)//开始时间
    // Now is formatted and reparsed so it loses the same fields as the start time.
    val endDate = format.parse(format.format(Date(System.currentTimeMillis())))//结束时间
    return (endDate.time - startDate.time) / 1000 / 60
}
