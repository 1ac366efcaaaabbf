/*
 * Holds a list of OrderBean delivery orders with separate delivery and pick counts.
 */
package com.dy.rider.bean

class DeliveryOrderBean(
    val delivery_count: Int,
    val delivery_order: List<OrderBean>,
    val pick_count: Int
)
