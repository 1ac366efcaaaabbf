/*
 * The counts are strings but the distance and time are Doubles, so callers must convert the counts
 * before doing arithmetic.
 */
package com.dy.rider.bean

data class OrderNum(
    val cancel: String,
    val distance: Double,
    val distance_time: Double,
    val finish: String,
    val update_str: String
)
