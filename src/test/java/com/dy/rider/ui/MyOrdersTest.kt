/*
 * Checks the rider's order history: the today tab's figures with its finished and cancelled lists,
 * choosing another day from a date picker, the detail screen for both kinds of order, and the
 * month list with its per-day rows. Data comes from the stub server for the rider signed in by
 * signIn(). day() builds dates relative to the current day, so the expected values follow the run
 * date. One test stops the server to check the failure reset, one sends Fulfill and Cancel through
 * a Parcel before showing them, and the last recreates the activity to check its page fragments.
 */
package com.dy.rider.ui

import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Parcel
import android.os.Parcelable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dy.rider.AppTest
import com.dy.rider.Host
import com.dy.rider.R
import com.dy.rider.bean.Cancel
import com.dy.rider.bean.Fulfill
import com.dy.rider.ui.activity.MonthDetailActivity
import com.dy.rider.ui.activity.UserOrderActivity
import com.dy.rider.ui.activity.UserOrderDetailActivity
import com.dy.rider.ui.fragment.MonthFragment
import com.dy.rider.ui.fragment.TodayFragment
import org.robolectric.Robolectric
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat
import java.util.Calendar

class MyOrdersTest : AppTest() {
    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()
    private fun row(rv: RecyclerView, pos: Int) = rv.findViewHolderForAdapterPosition(pos)!!.itemView
    /**
     * Returns a Calendar for now minus daysAgo days; day(0) is now, and crossing a month or year
     * rolls over by Calendar's rules.
     */
    private fun day(daysAgo: Int) = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, -daysAgo) }

    /** Opens the date picker by tapping the shown today tab, and picks [c]'s day. */
    private fun pick(a: Activity, c: Calendar) {
        a.findViewById<View>(R.id.clToday).performClick()
        val picker = Host.dialog() as DatePickerDialog
        // Calendar months are zero-based, as are the picker's, so the fields pass straight
        // through.
        picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH))
        // Pressing the positive button delivers the date to the listener; updateDate alone only
        // moves the picker.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    @Test
    fun todayFiguresListsAndPickedDate() {
        signIn() // rider 7001: today 2 finished and 1 cancelled, yesterday 1 finished
        val a = Host.launch(UserOrderActivity::class.java)
        // The load is asynchronous, so the test waits on the finished count before reading the
        // other figures.
        Host.until { text(a, R.id.tvTodayFullOrder) == "2" }
        assertEquals("1", text(a, R.id.tvTodayCancelOrder))
        val done = a.findViewById<RecyclerView>(R.id.rvUserOrder)
        assertEquals(2, done.adapter!!.itemCount)
        a.findViewById<View>(R.id.tvTodayCancel).performClick()
        Host.run()
        val cancelled = a.findViewById<RecyclerView>(R.id.rvUserOrderCancel)
        // The cancel tab switches which of the two lists is shown.
        assertTrue(cancelled.isShown && !done.isShown)
        assertTrue(Host.texts(cancelled).contains("呈贡区市政府"))

        pick(a, day(1))
        // Picking yesterday reloads: the title shows the date as yyyy-MM-dd, and the four figures
        // are the finished, cancelled, distance and duration values for that day.
        Host.until { text(a, R.id.tvTodayFullOrder) == "1" }
        assertEquals(SimpleDateFormat("yyyy-MM-dd").format(day(1).time), text(a, R.id.tvToday))
        assertEquals(listOf("1", "0", "7.7", "0.8"), listOf(R.id.tvTodayFullOrder, R.id.tvTodayCancelOrder,
            R.id.tvTodayDistanceOrder, R.id.tvTodayDurationOrder).map { text(a, it) })
        // Switches back to the finished tab before tapping its first row, which opens that order's
        // detail.
        a.findViewById<View>(R.id.tvTodayCompleted).performClick()
        Host.run()
        row(done, 0).performClick()
        Host.run()
        val detail = Host.current as UserOrderDetailActivity
        assertEquals("KD202401033", text(detail, R.id.tvUserOrderDetailOrderNum))
        assertEquals("7.7 km", text(detail, R.id.tvUserOrderDetailDistance))
    }

    @Test
    fun failedLoadResetsTodayFigures() {
        signIn()
        val a = Host.launch(UserOrderActivity::class.java)
        Host.until { text(a, R.id.tvTodayFullOrder) == "2" }
        // With the server stopped, the next load fails.
        server.stop()
        pick(a, day(1))
        // On failure every figure drops to 0, the update time shows its no-data text, both lists
        // are emptied and an error toast appears; the toast's wording is not checked.
        Host.until { text(a, R.id.tvTodayFullOrder) == "0" }
        assertEquals(listOf("0", "0", "0", "0", "暂无数据更新"), listOf(R.id.tvTodayFullOrder, R.id.tvTodayCancelOrder,
            R.id.tvTodayDistanceOrder, R.id.tvTodayDurationOrder, R.id.tvTodayUpdateTime).map { text(a, it) })
        assertEquals(0, a.findViewById<RecyclerView>(R.id.rvUserOrder).adapter!!.itemCount)
        assertEquals(0, a.findViewById<RecyclerView>(R.id.rvUserOrderCancel).adapter!!.itemCount)
        assertTrue(ShadowToast.getTextOfLatestToast().isNotEmpty())
    }

    /**
     * Writes v into a fresh Parcel, rewinds to position 0 so the creator reads from the start, and
     * rebuilds the object through creator. Without setDataPosition(0) the read would begin at the
     * end of the written data. The parcel is recycled once the copy is made.
     */
    private fun <T : Parcelable> roundTrip(v: T, creator: Parcelable.Creator<T>): T {
        val p = Parcel.obtain()
        v.writeToParcel(p, 0)
        p.setDataPosition(0)
        return creator.createFromParcel(p).also { p.recycle() }
    }

    @Test
    fun detailFormsOfFulfillAndCancelAfterParcelRoundTrip() {
        // Both beans are built positionally. The asserted views show which arguments each screen
        // reads; for example, 3.5 is shown as the distance with the km unit added.
        val f = Fulfill("park", "用时35分钟", "1", "end", "24.1", "102.1", 5, "2024-01-01 09:00", "01-01 09:05",
            "01-01 09:40", "01-01 09:07", "3.5", "文件", "KD1", "01-01 11:00", null, "start", "24.2", "102.2", "2024-01-01 11:00")
        val c = Cancel("01-01 08:27", "01-01 08:30", "park", "客户要求改期", "1", "end2", "2.5", "衣物", "KD2", "备注", "start2")
        // The copies must equal the originals, so writing and reading agree field by field, as far
        // as equals compares them.
        assertEquals(f, roundTrip(f, Fulfill.CREATOR))
        assertEquals(c, roundTrip(c, Cancel.CREATOR))

        val app = org.robolectric.RuntimeEnvironment.getApplication()
        // A finished order passed under the fulfill extra shows its three times, the duration text
        // and the distance, and no cancel reason.
        val fd = Host.launch(UserOrderDetailActivity::class.java,
            Intent(app, UserOrderDetailActivity::class.java).putExtra("fulfill", roundTrip(f, Fulfill.CREATOR)))
        assertEquals(listOf("01-01 09:05", "01-01 09:07", "01-01 09:40", "用时35分钟", "3.5 km"),
            listOf(R.id.tvUserOrderDetailQdTime, R.id.tvUserOrderDetailJhTime, R.id.tvUserOrderDetailSdTime,
                R.id.tvUserOrderDetailDdInfo, R.id.tvUserOrderDetailDistance).map { text(fd, it) })
        assertFalse(fd.findViewById<View>(R.id.tvOrderDetailCancelReason).isShown)

        // A cancelled order passed under the cancel extra shows the reason with its label and
        // hides clJhTime, clOrderDetailSd and the duration text.
        val cd = Host.launch(UserOrderDetailActivity::class.java,
            Intent(app, UserOrderDetailActivity::class.java).putExtra("cancel", roundTrip(c, Cancel.CREATOR)))
        assertEquals("取消原因：客户要求改期", text(cd, R.id.tvOrderDetailCancelReason))
        assertTrue(cd.findViewById<View>(R.id.tvOrderDetailCancelReason).isShown)
        assertEquals(listOf("start2", "KD2", "01-01 08:27", "2.5 km"), listOf(R.id.tvUserOrderDetailStartAddress,
            R.id.tvUserOrderDetailOrderNum, R.id.tvUserOrderDetailQdTime, R.id.tvUserOrderDetailDistance).map { text(cd, it) })
        listOf(R.id.clJhTime, R.id.clOrderDetailSd, R.id.tvUserOrderDetailDdInfo).forEach { assertFalse(cd.findViewById<View>(it).isShown) }
        val stamp = cd.findViewById<ImageView>(R.id.ivUserOrderDetailStatus).drawable
        // createdFromResId ties the status drawable to the cancelled mipmap without comparing
        // bitmaps.
        assertEquals(R.mipmap.ic_canceled, shadowOf(stamp).createdFromResId)
    }

    @Test
    fun monthsAndTheirDays() {
        signIn()
        val a = Host.launch(UserOrderActivity::class.java)
        a.findViewById<View>(R.id.clMonth).performClick()
        Host.run()
        val months = a.findViewById<RecyclerView>(R.id.rvMonth)
        Host.until { months.isShown }
        val now = day(0)
        val ym = SimpleDateFormat("yyyy-MM").format(now.time)
        // The month list must include the current month, labelled year年month月 with the month
        // counted from 1; row 0 is then opened as the current month.
        assertTrue(Host.texts(months).contains("${now.get(Calendar.YEAR)}年${now.get(Calendar.MONTH) + 1}月"))
        row(months, 0).performClick()
        Host.run()
        val detail = Host.current as MonthDetailActivity
        Host.until { detail.findViewById<View>(R.id.rvMonthDetail).isShown }
        Host.run()
        assertEquals("$ym 数据", text(detail, R.id.tvMonthDetailTitle))
        val today = Host.texts(row(detail.findViewById(R.id.rvMonthDetail), 0))
        // The first day row is today: the date as MM月dd日, then 2, 1, 13.9 and 1.4 from the stub
        // data; take(5) ignores any further texts in the row.
        assertEquals(listOf(SimpleDateFormat("MM月dd日").format(now.time), "2", "1", "13.9", "1.4"), today.take(5))

        // turned while the month tab shows: the restored pages are reused, and the tabs switch them
        val turned = Robolectric.buildActivity(UserOrderActivity::class.java).setup()
        turned.get().findViewById<View>(R.id.clMonth).performClick()
        Host.run()
        // recreate() rebuilds the activity from its saved state, and b is the new instance.
        val b = turned.recreate().get()
        Host.run()
        val pages = b.supportFragmentManager.fragments.filter { it is TodayFragment || it is MonthFragment }
        assertEquals(listOf(TodayFragment::class.java, MonthFragment::class.java), pages.map { it.javaClass })
        // Exactly one page of each kind exists after the rebuild, so the restored fragments were
        // reused and not duplicated. The today page is visible and the month page hidden.
        assertEquals(listOf(false, true), pages.map { it.isHidden })
        b.findViewById<View>(R.id.clMonth).performClick()
        Host.run()
        // The same fragment objects flip state, so the tab acts on the restored pages.
        assertEquals(listOf(true, false), pages.map { it.isHidden })
        // This controller was built outside Host, so the test drives it to destroy itself.
        turned.pause().stop().destroy()
    }
}
