/*
 * Pairs an OrderList with its OrderNum totals in one immutable value.
 */
package com.dy.rider.bean

data class OrderStatisticsBean(
    val order_list: OrderList,
    val order_num: OrderNum
)
