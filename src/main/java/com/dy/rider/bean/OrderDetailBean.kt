/*
 * Holds one order's details as a single value: route addresses and coordinates, driver and
 * passenger contacts, pickup timing, line and parking data, and a remark, all as strings, plus an
 * optional list of goods image entries.
 */
package com.dy.rider.bean

/**
 * Only startDistance, endDistance and accept_time are var, so they can be reassigned after
 * construction; goods_img is the only nullable field, and the coordinates stay strings that
 * callers must parse before doing any math.
 */
data class OrderDetailBean(

    val car_license_plate_num: String,
    val car_park_lat: String,
    val car_park_lng: String,
    val car_park_name: String,
    val consume_time: String,
    val direction_type: String,
    val driver_mobile: String,
    val driver_name: String,
    val end_address: String,
    val end_address_lat: String,
    val end_address_lng: String,
    val flow_driver_type: String,
    val id: String,
    val id_card: String,
    val km_driver_accept_order_time: String,
    val km_driver_pickup_time_arrived: String,
    val km_driver_pickup_time_end: String,
    val km_driver_pickup_time_picked: String,
    val km_driver_pickup_time_start: String,
    val line_name: String,
    val order_name: String,
    val order_no: String,
    val passenger_mobile: String,
    val passenger_name: String,
    val remark: String,
    val start_address: String,
    val start_address_lat: String,
    val start_address_lng: String,
    val start_time: String,
    var startDistance: String,
    var endDistance: String,
    var accept_time: String,
    val goods_img: List<String>?

    )
