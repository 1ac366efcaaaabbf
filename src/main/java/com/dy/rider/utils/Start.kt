package com.dy.rider.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Parcelable
import androidx.fragment.app.Fragment
import java.io.Serializable

/**
 * Starts clazz with map's values as extras; finishSource then finishes the calling activity.
 */
fun Context.start(clazz: Class<out Activity>, map: Map<String, Any?>? = null, finishSource: Boolean = false) {
    val intent = Intent(this, clazz)
    // Parcelable is tested before Serializable, so a value that is both is read by getParcelableExtra.
    map?.forEach { (key, value) ->
        when (value) {
            is String -> intent.putExtra(key, value)
            is Double -> intent.putExtra(key, value)
            is Parcelable -> intent.putExtra(key, value)
            is Serializable -> intent.putExtra(key, value)
        }
    }
    startActivity(intent)
    if (finishSource && this is Activity) finish()
}

fun Fragment.start(clazz: Class<out Activity>, map: Map<String, Any?>? = null) =
    requireContext().start(clazz, map)

inline fun <reified T : Activity> Fragment.start(vararg pairs: Pair<String, Any?>) =
    start(T::class.java, mapOf(*pairs))
