/*
 * Immutable holder for an extra charge on an order: sizes and weight as strings, prices as
 * doubles, payment state as an integer.
 */
package com.dy.rider.bean

data class AdditionalInfo(
    val additional_end_time: String,
    val additional_id: String,
    val additional_pay_qrcode: String,
    val bulk_price: Double,
    val height: String,
    val id: String,
    val is_del: String,
    val is_pay: Int,
    val length: String,
    val order_id: String,
    val pay_time: Any,
    val total_price: Double,
    val weight: String,
    val weight_price: Double,
    val width: String
)
