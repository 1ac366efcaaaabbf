/*
 * Drives the to-pick-up list, which is the work pager's second page. It covers the stepwise status
 * button with its confirm questions, the ID-card check that opens the cargo screen, contacting,
 * cancelling inside and past the time rule, opening the detail, and a lookup with the network
 * down. openPickups sets the work field that filterByPark later uses. Each step is checked both on
 * screen and through the order's flow value on the server.
 */
package com.dy.rider.ui.work

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.dy.rider.AppTest
import com.dy.rider.Host
import com.dy.rider.R
import com.dy.rider.ui.activity.ConfirmCargoInfoActivity
import com.dy.rider.ui.activity.OrderDetailActivity
import com.dy.rider.ui.fragment.UnClaimGoodsFragment
import com.dy.rider.ui.fragment.WorkFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class PickupTest : AppTest() {
    private lateinit var work: View

    private fun openPickups(): View {
        val main = openMain()
        work = main.page<WorkFragment>().requireView()
        // Index 1 is the pickup tab. Unlike the delivery list there is no Host.run here, because
        // loaded polls until rows appear.
        work.findViewById<ViewPager>(R.id.vp).currentItem = 1
        return main.page<UnClaimGoodsFragment>().requireView().also { loaded(it) }
    }

    /** Taps the row's status button and confirms; returns the confirm dialog's question. */
    private fun step(list: View, order: String): String {
        // The row is found by its text, so the step hits the intended order whatever the filter
        // shows.
        tap(list.rowWith(order).findViewById(R.id.tvSureTwo))
        val dialog = Host.dialog()!!
        val question = dialog.findViewById<TextView>(R.id.tvConfirmContent).text.toString()
        tap(dialog.view(R.id.tvConfirmSure))
        return question
    }

    @Test
    fun statusStepsAndIdCardCheck() {
        val list = openPickups()
        // Five pickups, matching the count in the pickup tab's title.
        assertEquals(5, list.rowCount())
        // 1014's distances from the rider, found through the route search: pickup 3.3 km, drop-off 10.6 km
        eventually { assertEquals(listOf("3.3km", "10.6km"), list.rowWith("电器").texts(R.id.tvOptionClaimDistance, R.id.tvOptionDeliverDistance)) }
        // Each confirmed step moves 1011 up one flow: 2 after setting off, 3 after arriving, and 4
        // after pickup, when the row leaves the list and five rows become four.
        assertEquals("确定开始去取货？", step(list, "日用品"))
        eventually {
            assertEquals("已出发去取货", toast())
            assertTrue(Host.texts(list.rowWith("日用品")).contains("已到达"))
        }
        assertEquals("2", flowOf("1011"))
        assertEquals("确定已到达取货地？", step(list, "日用品"))
        eventually { assertTrue(Host.texts(list.rowWith("日用品")).contains("已取货")) }
        assertEquals("3", flowOf("1011"))
        assertEquals("确定已经取到货？", step(list, "日用品"))
        eventually { assertEquals(4, list.rowCount()) }
        assertEquals("4", flowOf("1011"))

        // 1014 is marked for the ID check: its last four digits open the cargo screen. With a filter
        // on, its row is the first shown, and the step acts on it.
        filterByPark(work, 0)
        // Park chip 0 leaves only 1014, the 电器 row.
        assertEquals(1, list.rowCount())
        step(list, "电器")
        // The ID dialog is awaited because it opens only after the status request answers.
        val idDialog = until { Host.dialog()?.takeIf { it.findViewById<View>(R.id.IdCardNo) != null } }
        val digits = idDialog.findViewById<EditText>(R.id.IdCardNo)
        // A wrong set of last four digits is refused with a toast. 1234 matches, and the cargo
        // screen opens with the order id while the order moves to flow 3.
        digits.setText("0000")
        tap(idDialog.view(R.id.tvIdCardSure))
        assertEquals("身份证后四位不匹配", toast())
        digits.setText("1234")
        tap(idDialog.view(R.id.tvIdCardSure))
        val cargo = until { Host.current as? ConfirmCargoInfoActivity }
        assertEquals("1014", cargo.intent.getStringExtra("orderId"))
        assertEquals("3", flowOf("1014"))
    }

    @Test
    fun contactCancelAndDetail() {
        val list = openPickups()
        tap(list.rowWith("药品").findViewById(R.id.tvContactTwo))
        tap(Host.dialog()!!.view(R.id.tvConfirmSure))
        val numbers = until { Host.dialog()?.takeIf { it.findViewById<View>(R.id.rvContact) != null } }
        // The list shows the sender and the recipient, each with a number. Row 1 is the recipient,
        // whose number is dialed.
        assertEquals(listOf("寄件人 蒋先生", "13600001301", "收件人 沈女士", "13600001302"), Host.texts(numbers.view(R.id.rvContact)))
        assertEquals(1, lookupsOf("KD202401013"))
        tap(numbers.window!!.decorView.row(1, R.id.rvContact))
        assertEquals("tel:13600001302", started()!!.data.toString())

        // accepted 30 minutes ago: no cancel button, and the rule refuses it
        val late = list.rowWith("衣物").findViewById<View>(R.id.tvCancelTwo)
        // The order accepted 30 minutes ago hides its cancel button, yet a direct click still
        // reaches the rule and is refused.
        assertEquals(View.GONE, late.visibility)
        tap(late)
        assertEquals("已过期，不能取消~", toast())
        // accepted a minute ago: cancel needs a reason
        tap(list.rowWith("日用品").findViewById(R.id.tvCancelTwo))
        val reason = Host.dialog()!!
        // An empty reason is refused. A filled one cancels, the row leaves and the order returns
        // to flow 0.
        tap(reason.view(R.id.tvReasonSure))
        assertEquals("请填写取消原因~", toast())
        reason.findViewById<EditText>(R.id.etReason).setText("车坏了")
        tap(reason.view(R.id.tvReasonSure))
        eventually {
            assertEquals("取消成功", toast())
            assertEquals(4, list.rowCount())
        }
        assertEquals("0", flowOf("1011"))

        // a row opens the detail with the list's distances
        val row = list.rowWith("药品")
        // The list's distance, with km removed, must appear in the detail's 距您 text, which shows
        // the detail reuses the list's value.
        val km = row.findViewById<TextView>(R.id.tvOptionClaimDistance).text.toString().removeSuffix("km")
        tap(row)
        val detail = until { Host.current as? OrderDetailActivity }
        eventually {
            assertEquals("官渡区昆明站", detail.findViewById<TextView>(R.id.orderDetailStartAddress).text.toString())
            assertEquals("距您 $km km", detail.findViewById<TextView>(R.id.orderDetailStartDistance).text.toString())
        }

        // with the network down a contact lookup shows the failure, and nothing is left uncaught
        val uncaught = mutableListOf<Throwable>()
        // A handler on the test thread collects anything thrown while the server is down. It is
        // cleared again before the assertions.
        Thread.currentThread().setUncaughtExceptionHandler { _, e -> uncaught += e }
        server.stop()
        tap(list.rowWith("药品").findViewById(R.id.tvContactTwo))
        // Runs 1500 ms so the failed lookup has time to surface as the network toast.
        tap(Host.dialog()!!.view(R.id.tvConfirmSure), 1500)
        Thread.currentThread().uncaughtExceptionHandler = null
        assertEquals(listOf<Throwable>(), uncaught)
        assertEquals("网络连接失败，请检查网络~", toast())
    }
}
