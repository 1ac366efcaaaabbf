/*
 * Base for response beans, with error_code defaulting to -1 and msg.
 */
package com.dy.rider.base

open class BaseBean {
    val error_code:Int = -1
    val msg:String = ""
}
