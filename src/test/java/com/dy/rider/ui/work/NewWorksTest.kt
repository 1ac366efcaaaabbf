/*
 * Exercises the new-orders list, which is the work pager's first page. It checks the rows and
 * distances, the park and type filter, accepting an order, map navigation, a failed refresh and
 * the counted tab titles. The filter is set either by tapping chips in the popup or by posting a
 * FilterEvent on SELECT_FILTER, and both paths reach the same list. Tab titles are driven by
 * posting TabTitle events on TAB_TITLE.
 */
package com.dy.rider.ui.work

import android.view.View
import android.widget.TextView
import com.dy.rider.AppTest
import com.dy.rider.Host
import com.dy.rider.R
import com.dy.rider.bean.OrderBean
import com.dy.rider.eventbus.Bus
import com.dy.rider.eventbus.FilterEvent
import com.dy.rider.eventbus.TabTitle
import com.dy.rider.eventbus.SELECT_FILTER
import com.dy.rider.eventbus.TAB_TITLE
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.dy.rider.ui.fragment.NewWorksFragment
import com.dy.rider.ui.fragment.WorkFragment
import com.dy.rider.utils.ExternalMapAppUtil
import com.flyco.tablayout.SlidingTabLayout
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class NewWorksTest : AppTest() {
    @Test
    fun listFilterAcceptAndNavigate() {
        // Both map packages are installed, so the chooser lists two apps in this order.
        val main = openMain("com.autonavi.minimap", "com.baidu.BaiduMap")
        val work = main.page<WorkFragment>().requireView()
        val list = main.page<NewWorksFragment>().requireView()
        assertEquals(3, list.rowCount())
        assertTrue(list.rowTexts()[0].contains("呈贡区吴家营大学城"))
        // 1001's distances from the rider, found through the route search: pickup 6.8 km, drop-off 12.9 km
        eventually { assertEquals(listOf("6.8km", "12.9km"), list.row(0).texts(R.id.tvWorkClaimDistance, R.id.tvWorkDeliverDistance)) }
        val tabs = work.findViewById<SlidingTabLayout>(R.id.tabLayout)
        // The titles carry the counts from the server: five pickups and two deliveries.
        assertEquals("待取货(5)", tabs.getTitleView(1).text.toString())
        assertEquals("待送达(2)", tabs.getTitleView(2).text.toString())

        // filter: park 官渡停车场 -> one order and its chip; removing the chip restores the list
        tap(work.findViewById(R.id.ivWorkFilter))
        // The popup is read through the shadow application's latest popup window.
        val pop = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
        val parks = pop.findViewById<android.view.ViewGroup>(R.id.fwCarPark)
        assertEquals(listOf("呈贡停车场", "官渡停车场", "西山停车场"), Host.texts(parks))
        tap(parks.getChildAt(1))
        tap(pop.findViewById(R.id.tvFilterSure))
        assertEquals(1, list.rowCount())
        assertTrue(list.rowTexts()[0].contains("官渡区螺蛳湾"))
        // The chosen park appears as a chip in flexBoxRv.
        assertEquals(listOf("官渡停车场"), list.rowTexts(R.id.flexBoxRv))
        // Tapping the chip removes it, brings back all three rows and hides the chip list.
        tap(list.row(0, R.id.flexBoxRv))
        assertEquals(3, list.rowCount())
        assertEquals(View.GONE, list.findViewById<View>(R.id.flexBoxRv).visibility)

        // with the filter on, the row's buttons act on the order it shows (1002, not the list's first)
        filterByPark(work, 1)
        // navigation: the chooser lists the installed map apps; Gaode gets converted coordinates
        tap(list.row(0).findViewById(R.id.llNewWorkNavTo))
        val maps = Host.dialog()!!
        assertEquals(listOf("高德地图", "百度地图"), Host.texts(maps.view(R.id.mapDialogRv)))
        tap(maps.window!!.decorView.row(0, R.id.mapDialogRv))
        val route = started()!!
        assertEquals("com.autonavi.minimap", route.`package`)
        // The expected start point is the converted form of 25.009, 102.7266. bdToGaoDe returns
        // longitude first, so index 1 is compared with slat and index 0 with slon.
        val gd = ExternalMapAppUtil.bdToGaoDe(25.009, 102.7266)
        assertEquals(gd[1].toString(), route.data!!.getQueryParameter("slat"))
        assertEquals(gd[0].toString(), route.data!!.getQueryParameter("slon"))

        // accept: toast, the order leaves the list and joins the rider's pickups
        tap(list.row(0).findViewById(R.id.tvQd))
        // The toast, the row count and the pickup tab are awaited together, because all three
        // update after the accept request returns.
        eventually {
            assertEquals("接单成功", toast())
            assertEquals(2, list.rowCount())
            assertEquals("待取货(6)", tabs.getTitleView(1).text.toString())
        }
        // Only 1002, the row that was shown, moves to flow 1, while 1001 stays at 0. This proves
        // the tap acted on the filtered row.
        assertEquals("1", flowOf("1002"))
        assertEquals("0", flowOf("1001"))

        // a refresh that fails shows no row of the orders it dropped, so no tap reaches a gone order
        server.stop()
        // With the server stopped the refresh fails, and the adapter must end up empty rather than
        // keep the orders it held before.
        list.findViewById<SmartRefreshLayout>(R.id.refreshLayoutWork).autoRefresh()
        eventually { assertTrue((list.findViewById<RecyclerView>(R.id.rvWork).adapter as BaseQuickAdapter<*, *>).data.isEmpty()) }
        // Waits for the refresh layout to go idle, so the test does not end with a refresh still
        // running.
        settle()
    }

    @Test
    fun filterRules() {
        val main = openMain()
        val list = main.page<NewWorksFragment>().requireView()
        // Posts straight on the bus without the popup, lets the host run 100 ms, and returns the
        // ids the adapter then holds.
        fun filter(parks: List<String>, types: List<String>): List<String> {
            Bus.post(SELECT_FILTER, FilterEvent(parks.toMutableList(), types.toMutableList()))
            Host.run(100)
            @Suppress("UNCHECKED_CAST")
            return (list.findViewById<RecyclerView>(R.id.rvWork).adapter as BaseQuickAdapter<OrderBean, *>).data.map { it.id }
        }
        // Park and type narrow the list together. 1001 is the 接单 order at 呈贡停车场, and no order
        // there is 送单.
        assertEquals(listOf("1001"), filter(listOf("呈贡停车场"), listOf("接单")))
        assertEquals(listOf<String>(), filter(listOf("呈贡停车场"), listOf("送单")))
        // The partial park name 官渡 still matches 1002.
        assertEquals(listOf("1002"), filter(listOf("官渡"), listOf()))
        assertEquals(listOf("1003"), filter(listOf(), listOf("预约单")))
        // 其他 keeps every order, and when combined with a park only the park narrows the list.
        assertEquals(listOf("1001", "1002", "1003"), filter(listOf(), listOf("其他")))
        assertEquals(listOf("1003"), filter(listOf("西山停车场"), listOf("其他")))
        // Both choices appear as chips.
        assertEquals(listOf("西山停车场", "其他"), list.rowTexts(R.id.flexBoxRv))

        // reset in the filter popup reloads the whole list, and drops a park chosen before it
        tap(main.page<WorkFragment>().requireView().findViewById(R.id.ivWorkFilter))
        val pop = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
        tap(pop.findViewById<android.view.ViewGroup>(R.id.fwCarPark).getChildAt(0))
        // Reset reloads all three rows and hides the chips, dropping the park that was tapped
        // before it.
        tap(pop.findViewById(R.id.tvFilterReset))
        eventually {
            assertEquals(3, list.rowCount())
            assertEquals(View.GONE, list.findViewById<View>(R.id.flexBoxRv).visibility)
        }
        // Confirming with nothing chosen shows a prompt toast and leaves all three rows.
        tap(pop.findViewById(R.id.tvFilterSure))
        assertEquals("请选择筛选条件~", toast())
        assertEquals(3, list.rowCount())
    }

    @Test
    fun tabTitlesShowCountsAboveZero() {
        val tabs = openMain().page<WorkFragment>().requireView().findViewById<SlidingTabLayout>(R.id.tabLayout)
        // Posts a count for one tab position and reads back that tab's title.
        fun title(position: Int, number: Int): String {
            Bus.post(TAB_TITLE, TabTitle(position, number))
            Host.run(100)
            return tabs.getTitleView(position).text.toString()
        }
        // Zero gives the bare title, and any higher count is appended in brackets, so 12 gives
        // 待送达(12).
        assertEquals("待取货", title(1, 0))
        assertEquals("待取货(3)", title(1, 3))
        assertEquals("待送达", title(2, 0))
        assertEquals("待送达(12)", title(2, 12))
    }
}
