/*
 * Checks, under Robolectric, what rePermissions and rePermissionsG must do. The permissions of all
 * given groups go out in one request. A result with any refusal gives no onSuccess. When every
 * permission is already granted, onSuccess comes at once and no new request is made.
 */
package com.dy.rider.utils

import android.Manifest
import android.content.pm.PackageManager
import androidx.activity.ComponentActivity
import com.dy.rider.AppTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class PermissionRulesTest : AppTest() {
    @Test
    fun onSuccessOnlyWhenEveryPermissionIsGranted() {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        var granted = 0
        val listener = object : PermissionListener {
            override fun onSuccess() {
                granted++
            }
        }
        val asked = arrayOf(Manifest.permission.CAMERA, Manifest.permission.CALL_PHONE)
        // Two groups of one permission each. The assert below compares lists, so it expects both
        // names in a single request and in this order.
        rePermissions(activity, arrayOf(arrayOf(asked[0]), arrayOf(asked[1])), listener)
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(asked.toList(), request.requestedPermissions.toList())
        // One refusal: nothing happens.
        activity.onRequestPermissionsResult(request.requestCode, asked,
            intArrayOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED))
        assertEquals(0, granted)

        // Already granted: at once, without asking again.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*asked)
        rePermissionsG(activity, arrayOf(asked), listener)
        assertEquals(1, granted)
        // The same request object as before proves rePermissionsG asked nothing of the system.
        assertSame(request, shadowOf(activity).lastRequestedPermission)
    }
}
