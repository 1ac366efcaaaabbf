/*
 * Generic response envelope holding an error code, a message and a nullable payload.
 */
package com.dy.rider.http

class ConnResponse<T> {

    var error_code = 0
    var msg = ""
    var data: T? = null
}
