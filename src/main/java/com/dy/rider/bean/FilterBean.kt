package com.dy.rider.bean

/**
 * 过滤Bean
 */
data class FilterBean(var title: String, var isClick: Boolean = false)
