package com.dy.rider.bean

/**
 * 空Bean
 */
class EmptyBean
