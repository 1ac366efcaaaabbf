/*
 * Drives the cargo confirmation screen for order 1014 against the stub server and checks the
 * extra-cargo flow. It covers entering a new weight or size in the dialog, the fee that dialog
 * shows, and the payment QR dialog with its brightness change and polling, then editing and
 * deleting the supplement. Each test opens the screen through open(), which signs in first, and
 * most tests reach the entry dialog through sizes(). Results are checked both on screen and on the
 * server, through supplement(), which calls getCargoInfo directly; the tests expect its
 * additional_info to be null while no supplement exists.
 */
package com.dy.rider.ui

import android.content.Intent
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView
import com.dy.rider.AppTest
import com.dy.rider.Host
import com.dy.rider.R
import com.dy.rider.http.RetrofitClient
import com.dy.rider.ui.activity.ConfirmCargoInfoActivity
import com.dy.rider.ui.work.eventually
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType
import okhttp3.RequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

class CargoSupplementTest : AppTest() {
    /**
     * Signs in before launching and passes 1014 as the orderId extra. It then runs the host for
     * 800 before returning, and the callers depend on that: their first assertions read the loaded
     * cargo type and weight at once.
     */
    private fun open(): ConfirmCargoInfoActivity {
        signIn()
        val a = Host.launch(ConfirmCargoInfoActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), ConfirmCargoInfoActivity::class.java).putExtra("orderId", "1014"))
        Host.run(800)
        return a
    }

    /**
     * Reads the order's supplement straight from the service, bypassing the screen, with the order
     * id sent as a text/plain request body under order_id. runBlocking makes the call finish
     * before the result is compared. The !! on data makes a missing body fail the test rather than
     * read as no supplement.
     */
    private fun supplement() = runBlocking {
        RetrofitClient.service.getCargoInfo(mapOf("order_id" to RequestBody.create(MediaType.parse("text/plain"), "1014")))
    }.data!!.additional_info

    private fun ConfirmCargoInfoActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun supplementIsEnteredPolledClosedEditedAndDeleted() {
        val a = open()
        assertEquals("空气净化器", a.text(R.id.tvCargoInfoTypeName))
        assertEquals("22.0kg", a.text(R.id.tvCargoInfoWeight))
        // The real-cargo card is hidden while there is no supplement, as it is again after the
        // delete below.
        assertEquals(View.GONE, a.findViewById<View>(R.id.cdRealCargo).visibility)

        val dialog = a.sizes()
        dialog.set(R.id.etDialogCargoInfoWeight, "30")
        // Weight 30, against the loaded 22.0kg, shows ¥15.0 before anything is sent.
        assertEquals("¥15.0", dialog.fee())
        dialog.findViewById<View>(R.id.tvDialogCargoInfoSure).performClick()
        // The longer run lets the submit finish and the QR dialog open, and by then the supplement
        // is already saved on the server.
        Host.run(2500)
        val qr = Host.dialog()!!
        assertEquals("¥15.0", qr.findViewById<TextView>(R.id.tvQRPrice).text.toString())
        // Showing the QR raises the window brightness to full (1f); closing the QR must set the
        // override back to BRIGHTNESS_OVERRIDE_NONE.
        assertEquals(1f, a.window.attributes.screenBrightness)
        // The server stores the weight as 30.0, the same form the edit dialog later shows.
        assertEquals("30.0", supplement()!!.weight)

        qr.findViewById<View>(R.id.ivQRClose).performClick()
        Host.run(800)
        assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE, a.window.attributes.screenBrightness)
        // Closing the QR without paying leaves the order unpaid and keeps the supplement's price
        // on the card.
        assertEquals("待支付", a.text(R.id.tvCargoInfoPayStatus))
        assertEquals("¥15.0", a.text(R.id.tvRealPrice))

        // an edit closed unsent leaves the next fresh entry going on to payment
        a.findViewById<View>(R.id.tvRealCargoInfoEdit).performClick()
        Host.dialog()!!.findViewById<View>(R.id.tvDialogCargoInfoCancel).performClick()
        // Cancelling the edit brings back the entry link, so the next sizes() opens a fresh entry
        // dialog.
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.tvCargoInfoWOrSize).visibility)
        val fresh = a.sizes()
        fresh.set(R.id.etDialogCargoInfoWeight, "30")
        fresh.findViewById<View>(R.id.tvDialogCargoInfoSure).performClick()
        // The fresh entry posts again and reaches the QR dialog, which is then closed unpaid.
        Host.run(1500)
        Host.dialog()!!.findViewById<View>(R.id.ivQRClose).performClick()
        Host.run(800)

        a.findViewById<View>(R.id.tvRealCargoInfoEdit).performClick()
        val edit = Host.dialog()!!
        val weight = edit.findViewById<EditText>(R.id.etDialogCargoInfoWeight)
        // The edit dialog is prefilled with the saved weight in the server's format.
        assertEquals("30.0", weight.text.toString())
        weight.setText("40")
        edit.findViewById<View>(R.id.tvDialogCargoInfoSure).performClick()
        Host.run(800)
        assertEquals("40.0", a.text(R.id.tvRealCargoWeight))
        // Weight 40 shows ¥30.0 on the card and the server's total_price matches it; the 0.0
        // argument demands an exact match.
        assertEquals("¥30.0", a.text(R.id.tvRealPrice))
        assertEquals(30.0, supplement()!!.total_price, 0.0)

        a.findViewById<View>(R.id.tvRealCargoInfoDel).performClick()
        // Deleting asks for confirmation first; only after tvConfirmSure does the toast appear,
        // the card hide and the server report no supplement.
        Host.dialog()!!.findViewById<View>(R.id.tvConfirmSure).performClick()
        Host.run(800)
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast())
        assertEquals(View.GONE, a.findViewById<View>(R.id.cdRealCargo).visibility)
        assertNull(supplement())
    }

    private fun ConfirmCargoInfoActivity.sizes(): android.app.Dialog {
        findViewById<View>(R.id.tvCargoInfoWOrSize).performClick()
        return Host.dialog()!!
    }

    private fun android.app.Dialog.set(id: Int, v: String) = findViewById<EditText>(id).setText(v)
    private fun android.app.Dialog.fee() = findViewById<TextView>(R.id.tvDialogCargoInfoMoney).text.toString()

    @Test
    fun feeIsByWeightByVolumeOrTheLargerAndZeroIsNotSent() {
        val d = open().sizes()
        d.set(R.id.etDialogCargoInfoWeight, ".")
        // A lone dot is not a number and shows the zero form ¥0.00, and weight 10 does the same,
        // while 50 gives ¥45.0; a zero fee keeps two decimals, while other fees show one.
        assertEquals("¥0.00", d.fee())
        d.set(R.id.etDialogCargoInfoWeight, "10")
        assertEquals("¥0.00", d.fee())
        d.set(R.id.etDialogCargoInfoWeight, "50")
        assertEquals("¥45.0", d.fee())
        d.findViewById<View>(R.id.llDialogCargoInfoVolume).performClick()
        d.findViewById<View>(R.id.llDialogCargoInfoWeight).performClick()
        d.set(R.id.etDialogCargoInfoLength, "100")
        d.set(R.id.etDialogCargoInfoWidth, "100")
        d.set(R.id.etDialogCargoInfoHeight, "20")
        // With 100 × 100 × 20 entered after tapping the volume and weight rows, the fee is ¥30.0.
        assertEquals("¥30.0", d.fee())
        d.findViewById<View>(R.id.llDialogCargoInfoWeight).performClick()
        d.set(R.id.etDialogCargoInfoWeight, "60")
        // Weight 60 now outweighs the size and gives ¥60.0. Dropping to 30 gives ¥30.0 again,
        // which is the size's fee and not the ¥15.0 that weight 30 gave alone.
        assertEquals("¥60.0", d.fee())
        d.set(R.id.etDialogCargoInfoWeight, "30")
        assertEquals("¥30.0", d.fee())
        d.set(R.id.etDialogCargoInfoHeight, "10")
        d.set(R.id.etDialogCargoInfoWeight, "10")
        // Height 10 together with weight 10 brings both measures down to no extra charge, so the
        // fee is ¥0.00.
        assertEquals("¥0.00", d.fee())
        d.findViewById<View>(R.id.tvDialogCargoInfoSure).performClick()
        Host.run(500)
        // Confirming at zero shows this toast and stores nothing, which supplement() returning
        // null confirms.
        assertEquals("不需另补费用~", ShadowToast.getTextOfLatestToast())
        assertNull(supplement())
    }

    @Test
    fun closingTheDialogResetsIt() {
        val a = open()
        val d = a.sizes()
        d.findViewById<View>(R.id.llDialogCargoInfoVolume).performClick()
        d.findViewById<View>(R.id.llDialogCargoInfoWeight).performClick()
        d.set(R.id.etDialogCargoInfoLength, "100")
        d.findViewById<View>(R.id.tvDialogCargoInfoCancel).performClick()
        Host.run(100)
        assertSame(d, a.sizes())
        assertEquals(View.GONE, d.findViewById<View>(R.id.llCargoVolume).visibility)
        assertEquals("", d.findViewById<EditText>(R.id.etDialogCargoInfoLength).text.toString())
        assertEquals("¥0.00", d.fee())
        assertEquals(a.getColor(R.color.color_ff6), d.findViewById<TextView>(R.id.tvDialogCargoInfoWeight).currentTextColor)
        d.set(R.id.etDialogCargoInfoWeight, "30")
        // Weight 30 alone gives ¥15.0 again, so no size left over from before the cancel still
        // counts.
        assertEquals("¥15.0", d.fee())
    }

    @Test
    fun payPollStopsOnSuccess() {
        val a = open()
        val d = a.sizes()
        d.set(R.id.etDialogCargoInfoWeight, "30")
        d.findViewById<View>(R.id.tvDialogCargoInfoSure).performClick()
        Host.run(800)
        val qr = Host.dialog()!!
        assertTrue(server.markPaid("1014"))
        Host.run(2500)
        assertFalse(qr.isShowing)
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast())
        // A count of 1 shows that the success was toasted once and not repeated by later polls.
        assertEquals(1, ShadowToast.shownToastCount())
        assertEquals("已支付", a.text(R.id.tvCargoInfoPayStatus))
        assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE, a.window.attributes.screenBrightness)
    }

    @Test
    fun pollingEndsWithTheScreen() {
        val d = open().sizes()
        d.set(R.id.etDialogCargoInfoWeight, "30")
        d.findViewById<View>(R.id.tvDialogCargoInfoSure).performClick()
        Host.run(800)
        // Confirms the QR dialog is up, so polling has begun before the reset.
        assertTrue(Host.dialog()!!.findViewById<View>(R.id.ivQRClose) != null)
        // After Host.reset the poll thread must stop by itself; eventually retries the check until
        // it holds.
        Host.reset()
        // the poll runs on an unnamed timer thread
        eventually { assertTrue(Thread.getAllStackTraces().keys.none { it.name == "" }) }
    }
}
