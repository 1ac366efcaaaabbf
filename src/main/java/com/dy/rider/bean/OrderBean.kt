/*
 * Holds the data for one order as a single immutable record, except for two distance fields.
 * Coordinates, times and price are kept as strings, while pushTime and the fee fields are numbers.
 */
package com.dy.rider.bean

/**
 * Only end_distance and start_distance are var, so they can be updated after the order is built.
 * Because this is a data class, equals, hashCode and copy still include those two mutable fields.
 */
data class OrderBean(
    val car_park_lat: String,
    val car_park_lng: String,
    val car_park_name: String,
    val direction_type: String,
    val end_address: String,
    val end_address_lat: String,
    val end_address_lng: String,
    var end_distance: Double,
    val id: String,
    val km_driver_confirm_status: String,
    val km_driver_pickup_time_arrived: String,
    val km_driver_pickup_time_end: String,
    val km_driver_pickup_time_picked: String,
    val km_driver_pickup_time_start: String,
    val km_pick_up_distance: String,
    val km_pick_up_time: String,
    val order_name: String,
    val order_no: String,
    val passenger_mobile: String,
    val passenger_name: String,
    val price: String,
    val pushTime: Long,
    val accept_time: String,
    val remain_time: String,
    val remark: String,
    val start_address: String,
    val start_address_lat: String,
    val start_address_lng: String,
    var start_distance: Double,
    val start_time: String,
    val flow_driver_type: Int,
    val type_id: String,
    val is_insured_fee: Int,
    val insured_fee_cost: Int,
    val credits_log_id: Int
)
