package com.dy.rider.http

import java.io.IOException

/**
 * The server answered error_code -2: the token is unknown or expired. An IOException, so it leaves
 * the OkHttp interceptor and reaches the suspend call unchanged.
 */
class TokenException(message: String) : IOException(message)
