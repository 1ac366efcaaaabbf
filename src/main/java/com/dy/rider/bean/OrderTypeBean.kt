/*
 * Immutable id-and-name pair, both strings, with equality on both fields.
 */
package com.dy.rider.bean

data class OrderTypeBean(
    val type_id: String,
    val type_name: String
)
