/*
 * Pairs an order with its status and an optional additional charge.
 */
package com.dy.rider.bean

data class CargoInfoBean(
    val additional_info: AdditionalInfo?,
    val order_info: OrderInfo,
    val status: Int
)
