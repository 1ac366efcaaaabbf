package com.dy.rider.ui.work

import android.view.View
import android.widget.TextView
import com.dy.rider.AppTest
import com.dy.rider.Host
import com.dy.rider.R
import com.dy.rider.ui.fragment.NewWorksFragment
import com.dy.rider.ui.fragment.WorkFragment
import com.dy.rider.utils.ExternalMapAppUtil
import com.flyco.tablayout.SlidingTabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class NewWorksTest : AppTest() {
    @Test
    fun listFilterAcceptAndNavigate() {
        val main = openMain("com.autonavi.minimap", "com.baidu.BaiduMap")
        val work = main.page<WorkFragment>().requireView()
        val list = main.page<NewWorksFragment>().requireView()
        assertEquals(3, list.rowCount())
        assertTrue(list.rowTexts()[0].contains("呈贡区吴家营大学城"))
        val tabs = work.findViewById<SlidingTabLayout>(R.id.tabLayout)
        assertEquals("待取货(5)", tabs.getTitleView(1).text.toString())
        assertEquals("待送达(2)", tabs.getTitleView(2).text.toString())

        // filter: park 官渡停车场 -> one order and its chip; removing the chip restores the list
        tap(work.findViewById(R.id.ivWorkFilter), 300)
        val pop = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
        val parks = pop.findViewById<android.view.ViewGroup>(R.id.fwCarPark)
        assertEquals(listOf("呈贡停车场", "官渡停车场", "西山停车场"), Host.texts(parks))
        tap(parks.getChildAt(1), 100)
        tap(pop.findViewById(R.id.tvFilterSure), 300)
        assertEquals(1, list.rowCount())
        assertTrue(list.rowTexts()[0].contains("官渡区螺蛳湾"))
        assertEquals(listOf("官渡停车场"), list.rowTexts(R.id.flexBoxRv))
        tap(list.row(0, R.id.flexBoxRv), 300)
        assertEquals(3, list.rowCount())
        assertEquals(View.GONE, list.findViewById<View>(R.id.flexBoxRv).visibility)

        // navigation: the chooser lists the installed map apps; Gaode gets converted coordinates
        tap(list.row(0).findViewById(R.id.llNewWorkNavTo), 300)
        val maps = Host.dialog()!!
        assertEquals(listOf("高德地图", "百度地图"), Host.texts(maps.view(R.id.mapDialogRv)))
        tap(maps.window!!.decorView.row(0, R.id.mapDialogRv), 300)
        val route = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals("com.autonavi.minimap", route.`package`)
        val gd = ExternalMapAppUtil.bdToGaoDe(24.8371, 102.8588)
        assertEquals(gd[1].toString(), route.data!!.getQueryParameter("slat"))
        assertEquals(gd[0].toString(), route.data!!.getQueryParameter("slon"))

        // accept: toast, the order leaves the list and joins the rider's pickups
        tap(list.row(0).findViewById(R.id.tvQd), 2000)
        assertEquals("接单成功", toast())
        assertEquals(2, list.rowCount())
        assertEquals("待取货(6)", tabs.getTitleView(1).text.toString())
        assertEquals("1", flowOf("1001"))
    }
}
