/*
 * Opens the order detail screen for an order id as a signed-in rider. It checks the shown fields,
 * one step of the status button, cancellation with a reason, the support contacts and dialing, and
 * the empty view for an unknown order. The server's state is read back through flowOf after each
 * action.
 */
package com.dy.rider.ui.work

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.dy.rider.AppTest
import com.dy.rider.Host
import com.dy.rider.R
import com.dy.rider.ui.activity.OrderDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment

class OrderDetailTest : AppTest() {
    /**
     * Signs in on every call, so the second open in the last test signs in again before it
     * launches.
     */
    private fun open(orderId: String): OrderDetailActivity {
        signInRider()
        return Host.launch(OrderDetailActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity::class.java).putExtra("orderId", orderId))
    }

    private fun OrderDetailActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun showsStepsAndCancels() {
        val detail = open("1011")
        eventually { assertEquals("呈贡区七彩云南第壹城", detail.text(R.id.orderDetailStartAddress)) }
        assertEquals("盘龙区北京路", detail.text(R.id.orderDetailEndAddress))
        assertEquals("冯先生", detail.text(R.id.orderDetailFjr))
        assertEquals("KD202401011", detail.text(R.id.orderDetailNO))
        assertEquals("云A·D7001", detail.text(R.id.tvOrderDetailCarPlateNum))
        assertEquals("去取货", detail.text(R.id.tvOrderDetailType))
        // Tapping 去取货 moves the order to flow 2 and changes the button to 已到达.
        tap(detail.findViewById(R.id.tvOrderDetailType))
        eventually { assertEquals("已到达", detail.text(R.id.tvOrderDetailType)) }
        assertEquals("2", flowOf("1011"))

        // Cancelling asks for a reason. Once confirmed, the screen finishes and the order returns
        // to flow 0.
        tap(detail.findViewById(R.id.tvDetailCancel))
        val reason = Host.dialog()!!
        reason.findViewById<EditText>(R.id.etReason).setText("客户改约")
        tap(reason.view(R.id.tvReasonSure))
        eventually {
            assertEquals("取消成功", toast())
            assertTrue(detail.isFinishing)
        }
        assertEquals("0", flowOf("1011"))
    }

    @Test
    fun supportContactsDialAndFailedLoadShowsEmptyView() {
        val detail = open("1013")
        eventually { assertEquals("官渡区昆明站", detail.text(R.id.orderDetailStartAddress)) }
        // The support list is awaited before the issue button is tapped, because it arrives on its
        // own request.
        until { detail.contacts } // the support list arrives on its own request
        tap(detail.findViewById(R.id.llDetailIssue))
        val contacts = Host.dialog()!!
        assertEquals(listOf("客服小张", "18700000001", "调度老陈", "18700000002"), Host.texts(contacts.view(R.id.rvContact)))
        // Row 0 is the first contact, and its number becomes the dial uri.
        tap(contacts.window!!.decorView.row(0, R.id.rvContact))
        assertEquals("tel:18700000001", until { started() }.data.toString())

        // 9999 is not on the server, so the empty view shows and the bottom options are hidden.
        val missing = open("9999")
        eventually { assertEquals(View.VISIBLE, missing.findViewById<View>(R.id.emptyView).visibility) }
        assertEquals(View.GONE, missing.findViewById<View>(R.id.llBottomOption).visibility)
    }
}
