/*
 * Checks the sign-in screens against the stub server: DingTalk and password sign-in each land on
 * MainActivity with the expected token and user stored. It also covers the contact list behind the
 * login-issue link and the password form's validation. The contacts are fetched once LoginActivity
 * starts and stored under the contact preference, so tests wait for that value before tapping the
 * link. One test restarts the stub server on the same port with a seed whose contacts are empty.
 */
package com.dy.rider.ui

import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.dy.rider.AppTest
import com.dy.rider.Host
import com.dy.rider.R
import com.dy.rider.ddshare.DDShareActivity
import com.dy.rider.stubserver.StubServer
import com.dy.rider.ui.activity.LoginActivity
import com.dy.rider.ui.activity.LoginPwdActivity
import com.dy.rider.ui.activity.MainActivity
import com.dy.rider.utils.PreferencesUtil
import com.dy.rider.utils.UserInfoStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

class LoginTest : AppTest() {

    @Test
    fun dingTalkSignInOpensMain() {
        val login = Host.launch(LoginActivity::class.java)
        login.findViewById<View>(R.id.llDdLogin).performClick()
        Host.until { Host.current is MainActivity }
        assertTrue(Host.activities.any { it is DDShareActivity && it.isFinishing })
        assertTrue(Host.current is MainActivity)
        assertTrue(login.isFinishing)
        assertEquals("tk-ding-7001", UserInfoStore.getToken()!!.token)
        assertEquals("王师傅", UserInfoStore.getUserInfo()!!.user_name)
    }

    @Test
    fun loginIssueListsTheContactsAndDials() {
        val login = Host.launch(LoginActivity::class.java)
        // Wait until the launch has stored the contacts, so the dialog has them to list.
        Host.until { PreferencesUtil.getValue("contact", "").isNotEmpty() }
        assertTrue(PreferencesUtil.getValue("contact", "").contains("18700000001"))
        login.findViewById<View>(R.id.tvLoginIssue).performClick()
        val dialog = Host.dialog()!!
        Host.run()
        // The dialog lists the title, then each contact's name and number. Position 1 is the
        // second contact, whose number the dial intent carries, and the dialog closes after the
        // tap.
        assertEquals(listOf("联系客服", "客服小张", "18700000001", "调度老陈", "18700000002"),
            Host.texts(dialog.window!!.decorView))
        dialog.findViewById<RecyclerView>(R.id.rvContact).findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        Host.run()
        val dial = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:18700000002", dial.dataString)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun loginIssueWithoutContactsToasts() {
        // Empties the contacts array in the seed with a regex, so the stored preference becomes
        // the empty JSON array.
        val seed = File("stubs/server/seed.json").readText().replace(Regex("\"contacts\": \\[[^\\]]*\\]"), "\"contacts\": []")
        val port = server.listeningPort
        // The server is stopped and a new one started on the same port, so the app reaches it at
        // the same address; the temporary seed file is deleted when the JVM exits.
        server.stop()
        server = StubServer(port, File.createTempFile("seed", ".json").apply { writeText(seed); deleteOnExit() }).apply { start() }
        val login = Host.launch(LoginActivity::class.java)
        Host.until { PreferencesUtil.getValue("contact", "").isNotEmpty() }
        assertEquals("[]", PreferencesUtil.getValue("contact", ""))
        login.findViewById<View>(R.id.tvLoginIssue).performClick()
        // With the empty list, tapping the link shows this toast.
        assertEquals("暂无联系人信息！", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun passwordSignInOpensMain() {
        val login = Host.launch(LoginActivity::class.java)
        login.findViewById<View>(R.id.tvPwdLogin).performClick()
        Host.run()
        val pwd = Host.current as LoginPwdActivity
        signInWithPassword(pwd, "13900000002", "123456")
        val main = Host.current as MainActivity
        assertTrue(login.isFinishing)
        assertEquals("tk-pwd-7002", UserInfoStore.getToken()!!.token)
        assertEquals("李师傅", UserInfoStore.getUserInfo()!!.user_name)
        // A password sign-in stores isPwdLogin as 1.
        assertEquals(1, PreferencesUtil.getValue<Int>("isPwdLogin", 0))

        // log out, then sign in with DingTalk: one MainActivity opens
        Host.until { Host.dialog() != null }
        // The start-up version dialog on MainActivity has to be dismissed before the user tab can
        // be reached.
        Host.dialog()!!.findViewById<View>(R.id.tvVersionCancel).performClick()
        main.findViewById<View>(R.id.llUser).performClick()
        Host.run()
        main.findViewById<View>(R.id.ivSetting).performClick()
        Host.dialog()!!.findViewById<View>(R.id.tvLogoutDialogSure).performClick()
        Host.run()
        (Host.current as LoginActivity).findViewById<View>(R.id.llDdLogin).performClick()
        // The test waits for a MainActivity other than main, then counts the unfinished ones,
        // which shows the old one was finished rather than kept alongside.
        Host.until { Host.current is MainActivity && Host.current !== main }
        Host.run(500)
        assertEquals(1, Host.activities.count { it is MainActivity && !it.isFinishing })
        assertEquals("tk-ding-7001", UserInfoStore.getToken()!!.token)
    }

    @Test
    fun passwordSignInRejectsEmptyFieldsAndWrongPassword() {
        val pwd = Host.launch(LoginPwdActivity::class.java)
        // Records the toast count before tapping and waits for it to grow, so the returned text is
        // the one this tap produced and not an earlier toast.
        fun tap(): String? {
            val shown = ShadowToast.shownToastCount()
            pwd.findViewById<View>(R.id.tvPwdLoginForLogin).performClick()
            Host.until { ShadowToast.shownToastCount() > shown }
            return ShadowToast.getTextOfLatestToast()
        }
        assertEquals("账号不能为空~", tap())
        pwd.findViewById<EditText>(R.id.etPwdLoginAccount).setText("13900000002")
        assertEquals("请输入密码~", tap())
        pwd.findViewById<EditText>(R.id.etPwdLoginPwd).setText("654321")
        assertEquals("账号或密码错误", tap())
        // Each failure keeps the user on the form and stores no token.
        assertTrue(Host.current === pwd)
        assertNull(UserInfoStore.getToken())
    }
}
