/*
 * Holds nine non-null string fields, including id and day, as a data class. Numeric-looking values
 * such as distance stay strings.
 */
package com.dy.rider.bean

data class MonthForDayBean(
    val cancel:String,
    val create_time:String,
    val date_scope:String,
    val day:String,
    val distance:String,
    val distance_time:String,
    val driver_id:String,
    val finish:String,
    val id:String
)
