/*
 * Immutable record of an item name and order id, with the weight kept as a Double.
 */
package com.dy.rider.bean

data class OrderInfo(
    val item_name: String,
    val order_id: String,
    val weight: Double
)
