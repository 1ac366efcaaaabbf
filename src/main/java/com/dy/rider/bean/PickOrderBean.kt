/*
 * Carries an OrderBean list plus two integer counts stored apart from the list.
 */
package com.dy.rider.bean

data class PickOrderBean(
    val delivery_count: Int,
    val pick_order: List<OrderBean>,
    val pick_count: Int
)
