/*
 * Covers the main screen: location fixes feeding Constant's latitude, longitude and address, the
 * foreground location service, and the bottom tab switch. It also covers the update dialog with
 * its download and install, the status dialog that takes the rider online and offline, and tab
 * reuse after the activity is recreated. Fixes go in through the shadow LocationManager and carry
 * the city, district and street extras that fix builds. Whether the update dialog appears depends
 * on comparing the installed version code with the server's version code, which is 2.
 */
package com.dy.rider.ui.work

import android.Manifest
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dy.rider.AppTest
import com.dy.rider.Host
import com.dy.rider.R
import com.dy.rider.http.Constant
import com.dy.rider.service.LocationForegroundService
import com.dy.rider.ui.activity.MainActivity
import com.dy.rider.ui.fragment.UserFragment
import com.dy.rider.ui.fragment.WorkFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class MainTest : AppTest() {
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun mainTabsLocationServiceAndUpdate() {
        // Sign-in, permission and the last known fix are all set before launch, so the first fix
        // is there when the activity starts.
        signInRider()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val lm = app.getSystemService(LocationManager::class.java)
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(24.8886, 102.8217, "呈贡区"))
        val main = Host.launch(MainActivity::class.java)
        // The address is the fix's city, district and street extras joined together. eventually
        // waits for all three values to arrive.
        eventually { assertEquals(listOf("24.8886", "102.8217", "昆明市呈贡区春融街"), listOf(Constant.user_lat, Constant.user_lng, Constant.cur_address)) }
        shadowOf(lm).simulateLocation(fix(25.0146, 102.7432, "官渡区"))
        Host.run(300)
        // A later fix replaces both latitude and address once the host has run.
        assertEquals(listOf("25.0146", "昆明市官渡区春融街"), listOf(Constant.user_lat, Constant.cur_address))

        // Launching main starts the location service. Its intent is replayed through buildService
        // so that the start command runs and posts a foreground notification.
        val started = shadowOf(app).nextStartedService
        assertEquals(LocationForegroundService::class.java.name, started.component?.className)
        val service = Robolectric.buildService(LocationForegroundService::class.java, started).create().startCommand(0, 1).get()
        assertNotNull(shadowOf(service).lastForegroundNotification)

        main.findViewById<View>(R.id.llUser).performClick()
        Host.run()
        // The chosen tab's text turns color_ff6. While the user tab shows, the work page is hidden
        // rather than removed.
        val orange = main.getColor(R.color.color_ff6)
        assertEquals(orange, main.findViewById<TextView>(R.id.tvUser).currentTextColor)
        assertTrue(main.page<WorkFragment>().isHidden)
        main.findViewById<View>(R.id.llWork).performClick()
        Host.run()
        assertEquals(orange, main.findViewById<TextView>(R.id.tvWork).currentTextColor)

        // The seeded version_code 2 is newer than the app's 1.
        val dialog = until { Host.dialog() }
        assertTrue(Host.texts(dialog.window!!.decorView).contains("发现新版本"))
        val progress = dialog.findViewById<TextView>(R.id.tvVersionProgress)
        // The progress view is captured before the tap. It must read 100% by the time the install
        // intent appears.
        dialog.findViewById<TextView>(R.id.tvVersionSure).performClick()
        val install = until { started() }
        assertEquals("100%", progress.text.toString())
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        // The apk is handed over through the app's file provider authority, with the
        // package-archive mime type.
        assertEquals("com.dy.rider.provider", install.data!!.authority)

        // a later download that fails installs nothing, not even the last download's file
        main.findViewById<View>(R.id.llUser).performClick()
        Host.run()
        // The first row of the user list opens the update dialog again.
        main.findViewById<RecyclerView>(R.id.userRv).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val again = until { Host.dialog()?.takeIf { it.findViewById<View>(R.id.tvVersionSure) != null } }
        // Stopping the server makes this second download fail.
        server.stop()
        again.findViewById<View>(R.id.tvVersionSure).performClick()
        // The test waits for the dialog to close and then runs 1500 ms more, so an install started
        // late would still show up in started().
        Host.until { !again.isShowing }
        Host.run(1500)
        assertNull(started())

        // turned while the user tab shows: the restored tabs are reused, one of each, and the work tab shows
        Host.reset()
        // The activity is built with Robolectric's controller so that recreate can turn it the way
        // a configuration change does.
        val turned = Robolectric.buildActivity(MainActivity::class.java).setup()
        turned.get().findViewById<View>(R.id.llUser).performClick()
        Host.run()
        // Only the two tab fragment types are kept. Exactly one of each after recreation shows
        // that the restored tabs were reused rather than added again.
        val tabs = turned.recreate().get().supportFragmentManager.fragments.filter { it is WorkFragment || it is UserFragment }
        Host.run()
        assertEquals(listOf(WorkFragment::class.java, UserFragment::class.java), tabs.map { it.javaClass })
        // After recreation the work tab shows and the user tab is hidden, even though the user tab
        // was chosen before.
        assertEquals(listOf(false, true), tabs.map { it.isHidden })
        turned.pause().stop().destroy()
    }

    @Test
    fun statusDialogSwitchesPagesAndLocation() {
        val lm = app.getSystemService(LocationManager::class.java)
        val main = openMain()
        val work = main.page<WorkFragment>().requireView()
        // choose opens the status dialog from the work view and taps the option with the given id.
        fun choose(status: Int) {
            tap(work.findViewById(R.id.llSetWorkStatus))
            tap(Host.dialog()!!.view(status))
        }
        /** The pager or the offline view and the status text for [online]; a fix at [lat] reaches Constant only online. */
        fun shows(online: Boolean, lat: Double) {
            assertEquals(if (online) View.VISIBLE else View.GONE, work.findViewById<View>(R.id.vp).visibility)
            assertEquals(if (online) View.GONE else View.VISIBLE, work.findViewById<View>(R.id.ilOffLine).visibility)
            assertEquals(if (online) "上线" else "下线", work.findViewById<TextView>(R.id.tvWorkStatus).text.toString())
            // The earlier latitude is kept so the test can show that a fix taken while offline
            // changes nothing.
            val before = Constant.user_lat
            shadowOf(lm).simulateLocation(fix(lat, 102.7, "官渡区"))
            Host.run(300)
            // When online, Constant takes the latitude in its string form, so 24.9001 gives
            // "24.9001". When offline, it keeps the earlier value.
            assertEquals(if (online) "$lat" else before, Constant.user_lat)
        }
        choose(R.id.statusClose) // 取消 before any choice keeps the rider online
        // Each call uses a new latitude, so a value left over from an earlier step cannot pass the
        // check.
        shows(true, 24.9001)
        choose(R.id.statusOffLine)
        shows(false, 25.0146)
        // The offline view's own button brings the rider back online.
        tap(work.findViewById(R.id.tvOfflineUp))
        choose(R.id.statusClose) // and so does 取消 after the offline view's 上线
        shows(true, 24.9002)
        choose(R.id.statusOffLine)
        // Going offline and then choosing 上线 brings back the pager and the location updates.
        choose(R.id.statusUpLine)
        shows(true, 25.0267)
    }

    @Test
    fun updateDialogOnlyForAStrictlyNewerVersion() {
        // the server's version_code is 2: the same installed version asks nothing
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).longVersionCode = 2
        // The installed version code was set to 2 just before, equal to the server's, so no update
        // dialog may appear. The test detects the dialog by its cancel view.
        signInRider()
        launchMain()
        Host.run(500)
        assertTrue(ShadowDialog.getShownDialogs().none { it.findViewById<View>(R.id.tvVersionCancel) != null })
    }

    /**
     * Builds a GPS fix stamped with the current time. Its city, district and street extras are
     * what the app joins into Constant.cur_address.
     */
    private fun fix(lat: Double, lng: Double, district: String) = Location(LocationManager.GPS_PROVIDER).apply {
        latitude = lat; longitude = lng; time = System.currentTimeMillis()
        extras = Bundle().apply { putString("city", "昆明市"); putString("district", district); putString("street", "春融街") }
    }
}
