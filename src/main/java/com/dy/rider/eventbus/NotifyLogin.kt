package com.dy.rider.eventbus

/**
 * 跳转出去，是否登陆过了
 */
class NotifyLogin(val authCode: String, op: String = "login")
