/*
 * Wraps a single non-null token string in a data class.
 */
package com.dy.rider.bean

data class LoginBean(val token:String)
