/*
 * Groups one month's order counts, distance and time figures, all kept as strings, in one
 * immutable value.
 */
package com.dy.rider.bean

data class MonthStatisticsBean(
    val cancel: String,
    val create_time: String,
    val date_scope: String,
    val distance: String,
    val distance_time: String,
    val driver_id: String,
    val finish: String,
    val id: String,
    val month: String,
    val year_month: String
)
