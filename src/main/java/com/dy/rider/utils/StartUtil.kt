package com.dy.rider.utils

import android.app.Activity
import android.content.Context
import androidx.fragment.app.Fragment

// Plain forms of the extensions in Start.kt. They live in their own file, since in one file
// start(Fragment, Class, Map) would clash on the JVM with Fragment.start(Class, Map).
fun start(context: Context, clazz: Class<out Activity>, map: Map<String, Any?>? = null) =
    context.start(clazz, map)

fun start(fragment: Fragment, clazz: Class<out Activity>, map: Map<String, Any?>? = null) =
    fragment.start(clazz, map)
