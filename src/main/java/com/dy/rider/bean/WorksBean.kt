/*
 * Bundles two counts with immutable lists of orders, parks and order types into one value.
 */
package com.dy.rider.bean

data class WorksBean(
        val delivery_count: Int,
        val new_order: List<OrderBean>,
        val pick_count: Int,
        val park_list: List<ParkListBean>,
        val order_type: List<OrderTypeBean>)
