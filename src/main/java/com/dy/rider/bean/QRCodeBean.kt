/*
 * Holds a QR code string with its order number and Double total price.
 */
package com.dy.rider.bean

data class QRCodeBean(
    val QRcode: String,
    val order_no: String,
    val total_price: Double
)
