/*
 * Thin wrapper over LiveEventBus: each call looks up the event stream by channel name and value
 * class, the class coming from a reified type argument. It then posts a value to that stream or
 * attaches an observer bound to the owner's lifecycle.
 */
package com.dy.rider.eventbus

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.jeremyliao.liveeventbus.LiveEventBus

object Bus {
    inline fun <reified T> post(channel: String, value: T) {
        LiveEventBus.get(channel, T::class.java).post(value)
    }

    /**
     * Non-inline variant for callers without a reified type, so the class is passed explicitly.
     */
    fun <T> post(value: T, channel: String, clazz: Class<T>) = LiveEventBus.get(channel, clazz).post(value)

    inline fun <reified T> postProcess(channel: String, value: T) {
        LiveEventBus.get(channel, T::class.java).postAcrossProcess(value)
    }

    inline fun <reified T> observe(
        channel: String,
        owner: LifecycleOwner,
        noinline observer: (T) -> Unit
    ) {
        LiveEventBus.get(channel, T::class.java).observe(owner,
            Observer<T> {
                observer(it)
            }
        )
    }

    inline fun <reified T> observe(owner: LifecycleOwner, channel: String, observer: Observer<T>) =
        LiveEventBus.get(channel, T::class.java).observe(owner, observer)
}
