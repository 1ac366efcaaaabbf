package com.dy.rider.utils

import android.content.Context
import android.content.pm.PackageManager
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat

interface PermissionListener {
    /**
     * Called once every requested permission is granted; a refusal calls nothing.
     */
    fun onSuccess()
}

private var requestKey = 0

/**
 * Each inner array is one permission group; all of them are asked for together. Already granted:
 * onSuccess at once. Otherwise context must be a ComponentActivity, which shows the request.
 */
fun rePermissions(context: Context, permissions: Array<Array<String>>, listener: PermissionListener) {
    val all = permissions.flatten().distinct().toTypedArray()
    if (all.all { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }) {
        listener.onSuccess()
        return
    }
    val activity = context as? ComponentActivity ?: return
    // A key-registered launcher may be registered after onCreate; it is dropped after one answer.
    lateinit var launcher: ActivityResultLauncher<Array<String>>
    launcher = activity.activityResultRegistry.register(
        "rePermissions${requestKey++}", ActivityResultContracts.RequestMultiplePermissions()
    ) { result ->
        launcher.unregister()
        if (all.all { result[it] == true }) listener.onSuccess()
    }
    launcher.launch(all)
}

fun rePermissionsG(context: Context, permissions: Array<Array<String>>, listener: PermissionListener) =
    rePermissions(context, permissions, listener)
