/*
 * Event pairing a tab position with a number, and it implements LiveEvent.
 */
package com.dy.rider.eventbus

import com.jeremyliao.liveeventbus.core.LiveEvent

class TabTitle(var position: Int, var number: Int) : LiveEvent {

}
