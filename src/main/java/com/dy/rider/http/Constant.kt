package com.dy.rider.http

/**
 * Shared state of the running app. The coordinates start as "0.0" because lists parse them with
 * toDouble() before the first location fix arrives.
 */
object Constant {
    var user_lat = "0.0"
    var user_lng = "0.0"
    var cur_address = ""
    /**
     * Which list the filter popup posts to: 1 pickups, 2 deliveries, anything else new orders.
     */
    var selectStatus = 0
    /**
     * True while the order detail screen drives the status steps, so an ID-card check posts to
     * "ver_idcard_detail" instead of "ver_idcard".
     */
    var detail = false
    /**
     * 钉钉开放平台，应用的唯一标识 (the same value as LoginActivity's AppId)
     */
    const val APP_ID = "YOUR_DINGTALK_APP_ID"
    var authCode = ""

    fun isDetail() = detail
}
