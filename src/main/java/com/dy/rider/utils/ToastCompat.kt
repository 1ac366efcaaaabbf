package com.dy.rider.utils

import android.content.Context
import android.os.Handler
import android.os.Looper

// Plain form of Context.toast. It lives in its own file, since in ToastUtil.kt it would clash on
// the JVM with the extension toast(Context, String). The apk download calls it from its worker
// thread, so it shows the toast on the main thread.
fun toast(context: Context, text: String) {
    if (Looper.myLooper() == Looper.getMainLooper()) context.toast(text)
    else Handler(Looper.getMainLooper()).post { context.toast(text) }
}
