/*
 * A named list type of OrderContactBeanItem entries, usable wherever an ArrayList is expected.
 */
package com.dy.rider.bean

class OrderContactBean : ArrayList<OrderContactBeanItem>()
