// Stand-in for XXPermissions' permission-name constants (constants only; requesting is the app's own).
package com.hjq.permissions

import android.Manifest

object Permission {
    const val CAMERA = Manifest.permission.CAMERA

    object Group {
        @JvmField
        val LOCATION = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)

        @JvmField
        val STORAGE = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }
}
