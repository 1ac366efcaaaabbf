/*
 * Mutable data holder for an icon, title, subtitle and icon flag.
 */
package com.dy.rider.base

data class UserFunBean(
    var icon: Int,
    var title: String,
    var sub: String,
    var isIcon: Boolean = false,
)
