/*
 * Immutable pair of a label string and its value string, equal only when both fields match.
 */
package com.dy.rider.bean

data class OrderContactBeanItem(
    val names: String,
    val value: String
)
