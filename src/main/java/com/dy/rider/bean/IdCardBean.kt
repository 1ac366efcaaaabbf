/*
 * Pairs a non-null id_card string with an Int order_id in a data class.
 */
package com.dy.rider.bean

data class IdCardBean(val id_card:String,val order_id:Int)
