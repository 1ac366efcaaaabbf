// Stand-in for the Baidu map SDK's initializer: nothing to set up, so initialize does nothing.
package com.baidu.mapapi

import android.content.Context

object SDKInitializer {
    @JvmStatic
    fun initialize(context: Context?) {
    }
}
