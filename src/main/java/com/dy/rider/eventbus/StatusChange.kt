/*
 * Sealed pair of marker classes signalling online or offline; neither holds data.
 */
package com.dy.rider.eventbus

sealed class StatusChange {
    class upLine : StatusChange()
    class offLine : StatusChange()
}
