/*
 * Drives the to-be-delivered list, which is the work pager's third page, against the stub server.
 * It covers marking an order delivered, checking a pickup code through a key pad, calling the
 * contacts, opening a map route and opening the order detail. openDeliveries stores the work view
 * in the work field, which later filter and tab-title steps read, so it must run first. Results on
 * the server are read back through flowOf and lookupsOf, which give an order's flow code and how
 * many times its numbers were looked up.
 */
package com.dy.rider.ui.work

import android.view.View
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.dy.rider.AppTest
import com.dy.rider.Host
import com.dy.rider.R
import com.dy.rider.ui.activity.OrderDetailActivity
import com.dy.rider.ui.fragment.UnDeliveryFragment
import com.dy.rider.ui.fragment.WorkFragment
import com.flyco.tablayout.SlidingTabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class DeliveryTest : AppTest() {
    /**
     * This is set by openDeliveries. Reading it before that call throws, because it is lateinit.
     */
    private lateinit var work: View

    /**
     * maps are package names that openMain installs as map apps, and they decide what the
     * navigation chooser lists.
     */
    private fun openDeliveries(vararg maps: String): View {
        val main = openMain(*maps)
        work = main.page<WorkFragment>().requireView()
        // Index 2 is the delivery tab, the same position whose title is checked below. The host
        // then runs so the page attaches before its fragment is looked up.
        work.findViewById<ViewPager>(R.id.vp).currentItem = 2
        Host.run(300)
        // loaded waits until the adapter holds rows, so callers can count and tap rows straight
        // away.
        return main.page<UnDeliveryFragment>().requireView().also { loaded(it) }
    }

    /** Keys a code into the pad and presses 确定; returns the code panel that answers. */
    private fun enter(code: String): android.app.Dialog {
        // The pad is whichever dialog is showing. key finds each key by its label and skips hidden
        // views.
        val pad = Host.dialog()!!.window!!.decorView
        for (c in code) key(pad, c.toString()).performClick()
        tap(key(pad, "确定"))
        // The answer panel is the dialog that holds llAuthCodeYes. until polls for it because the
        // check may answer after the tap's 300 ms.
        return until { Host.dialog()?.takeIf { it.findViewById<View>(R.id.llAuthCodeYes) != null } }
    }

    @Test
    fun confirmAndPickupCode() {
        val list = openDeliveries()
        assertEquals(2, list.rowCount())
        // drop-off distances from the rider, found through the route search
        eventually { assertEquals(listOf("22.3km", "1.1km"), listOf("同德广场", "雨花片区").map { list.rowWith(it).texts(R.id.tvUnDeliveryDistance)[0] }) }
        // with a filter on, the row's button acts on the order it shows
        filterByPark(work, 1)
        // Park chip 1 leaves only the 同德广场 row, so the tap below must act on that order and not on
        // the first row of the unfiltered list.
        assertEquals(1, list.rowCount())
        tap(list.rowWith("同德广场").findViewById(R.id.tvSure))
        tap(Host.dialog()!!.view(R.id.tvConfirmSure))
        eventually {
            assertEquals(1, list.rowCount())
            // After confirming, one order remains and the tab title counts it. The next step then
            // finds 雨花片区 in the list.
            assertEquals("待送达(1)", work.findViewById<SlidingTabLayout>(R.id.tabLayout).getTitleView(2).text.toString())
        }
        // Flow 5 is the state a delivered order reaches. 1022 reaches the same value only after
        // the right code is entered below.
        assertEquals("5", flowOf("1021"))

        // 1022 is delivered against the customer's pickup code 8866
        tap(list.rowWith("雨花片区").findViewById(R.id.tvSure))
        // A wrong code shows the wrong panel, hides the yes panel and leaves the order at flow 4.
        var panel = enter("1234")
        assertEquals(View.VISIBLE, panel.view(R.id.llAuthCodeWrong).visibility)
        assertEquals(View.GONE, panel.view(R.id.llAuthCodeYes).visibility)
        assertEquals("4", flowOf("1022"))
        // enter reads the pad from Host.dialog(), so after this tap the pad must be the dialog on
        // show.
        tap(panel.view(R.id.tvAuthCodeAgain))
        panel = enter("8866")
        assertEquals(View.VISIBLE, panel.view(R.id.llAuthCodeYes).visibility)
        assertEquals(View.GONE, panel.view(R.id.llAuthCodeWrong).visibility)
        assertEquals("5", flowOf("1022"))
    }

    @Test
    fun contactNavigateAndDetail() {
        // Only one map package is installed, so the chooser below lists a single app.
        val list = openDeliveries("com.baidu.BaiduMap")
        tap(list.rowWith("同德广场").findViewById(R.id.tvContact))
        tap(Host.dialog()!!.view(R.id.tvConfirmSure))
        val numbers = until { Host.dialog()?.takeIf { it.findViewById<View>(R.id.rvContact) != null } }
        assertTrue(Host.texts(numbers.view(R.id.rvContact)).contains("收件人 许女士"))
        // The server counts one lookup once the numbers dialog has opened.
        assertEquals(1, lookupsOf("KD202401021"))
        // Row 1 is the second contact, whose number becomes the tel: uri of the dial intent.
        tap(numbers.window!!.decorView.row(1, R.id.rvContact))
        assertEquals("tel:13600002102", started()!!.data.toString())

        // Baidu gets the raw coordinates, from the rider to the drop-off
        tap(list.rowWith("同德广场").findViewById(R.id.llUnDeliveryNavTo))
        val maps = Host.dialog()!!
        assertEquals(listOf("百度地图"), Host.texts(maps.view(R.id.mapDialogRv)))
        tap(maps.window!!.decorView.row(0, R.id.mapDialogRv))
        val route = started()!!
        assertEquals("com.baidu.BaiduMap", route.`package`)
        // The data string doubles as the assertion message, so a failing run prints the whole uri.
        // The coordinates here are the raw ones, unlike the converted start that the other map app
        // gets.
        assertTrue(route.dataString!!, route.dataString!!.contains("origin=latlng:24.8886,102.8217"))
        assertTrue(route.dataString!!, route.dataString!!.contains("destination=latlng:25.0742,102.7375"))

        tap(list.rowWith("同德广场"))
        // The detail opens as a new activity, so the test waits for it to become the host's
        // current activity and then waits for its address.
        val detail = until { Host.current as? OrderDetailActivity }
        eventually { assertEquals("官渡区同德广场", detail.findViewById<TextView>(R.id.orderDetailEndAddress).text.toString()) }
    }
}
