package com.dy.rider.http

import java.io.IOException

/**
 * The server answered error_code -3 and asks for the ID-card check. The message is the answer's
 * data object as JSON, e.g. {"id_card":"1234"}, which BaseViewModel parses.
 */
class IdCardException(message: String) : IOException(message)
