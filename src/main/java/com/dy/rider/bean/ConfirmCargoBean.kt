/*
 * Immutable cargo confirmation record: dimensions and weight are strings, prices are Doubles, and
 * order and additional IDs are Ints.
 */
package com.dy.rider.bean

data class ConfirmCargoBean(
    val additional_end_time: String,
    val additional_id: Int,
    val additional_pay_qrcode: String,
    val bulk_price: Double,
    val height: String,
    val length: String,
    val order_id: Int,
    val total_price: Double,
    val weight: String,
    val weight_price: Double,
    val width: String
)
