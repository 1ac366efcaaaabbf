package com.dy.rider.utils

import android.content.Context

// Plain form of Context.toast. It lives in its own file, since in ToastUtil.kt it would clash on
// the JVM with the extension toast(Context, String).
fun toast(context: Context, text: String) = context.toast(text)
