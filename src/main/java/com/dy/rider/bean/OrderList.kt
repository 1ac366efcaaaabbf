/*
 * Holds two separate lists, one of Cancel entries and one of Fulfill entries.
 */
package com.dy.rider.bean

data class OrderList(
    val cancel: List<Cancel>,
    val fulfill: List<Fulfill>
)
