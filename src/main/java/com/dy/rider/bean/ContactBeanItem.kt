/*
 * Immutable contact record that pairs a numeric mobile with a user name.
 */
package com.dy.rider.bean

data class ContactBeanItem(
    val mobile: Long,
    val user_name: String
)
