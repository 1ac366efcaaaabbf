/*
 * Unchecked exception carrying a numeric error code alongside its overridden message.
 */
package com.dy.rider.http

class ApiException(var error_code: Int, override var message: String) : RuntimeException() {

}
