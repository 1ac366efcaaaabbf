/*
 * Holds one car park record as an immutable data class, so equals, hashCode and copy are built
 * from every listed property.
 */
package com.dy.rider.bean

/**
 * Coordinates, fares, flags and timestamps are all Strings, while ad_code and car_park_simple
 * accept any type.
 */
data class ParkListBean(
    val ad_code: Any,
    val address: String,
    val car_park_name: String,
    val car_park_simple: Any,
    val city: String,
    val district: String,
    val free_distance: String,
    val id: String,
    val is_del: String,
    val lat: String,
    val lng: String,
    val mobile: String,
    val phone: String,
    val province: String,
    val remark: String,
    val starting_fare: String,
    val status: String,
    val uniacid: String,
    val update_time: String,
    val update_user_id: String,
    val update_user_name: String,
    val user_name: String
)
