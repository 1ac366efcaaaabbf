/*
 * Carries the chosen park and type lists, both mutable and reassignable.
 */
package com.dy.rider.eventbus

data class FilterEvent(var sParks: MutableList<String>, var sTypes: MutableList<String>)
