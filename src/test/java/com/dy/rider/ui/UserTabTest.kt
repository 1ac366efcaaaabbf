/*
 * Checks the user tab of MainActivity after a password sign-in: the rider's name, phone number and
 * version, the version row offering an update when the server's code is newer, the privacy link
 * and the orders row. It also covers logging out through the settings icon, which clears the
 * stored token and user. The second test restarts the stub server with an equal version code and
 * stores a user of type -1 with no mobile. It checks that the rows do nothing until App.userType
 * is set to 1, after which the version row only toasts.
 */
package com.dy.rider.ui

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dy.rider.App
import com.dy.rider.AppTest
import com.dy.rider.bean.UserInfoBean
import com.dy.rider.stubserver.StubServer
import com.google.gson.Gson
import org.robolectric.shadows.ShadowToast
import java.io.File
import com.dy.rider.Host
import com.dy.rider.R
import com.dy.rider.ui.activity.LoginActivity
import com.dy.rider.ui.activity.LoginPwdActivity
import com.dy.rider.ui.activity.MainActivity
import com.dy.rider.ui.activity.UserOrderActivity
import com.dy.rider.ui.activity.WebViewActivity
import com.dy.rider.utils.UserInfoStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test


class UserTabTest : AppTest() {
    @Test
    fun userTabShowsRiderChecksVersionOpensProtocolAndLogsOut() {
        val login = Host.launch(LoginPwdActivity::class.java)
        signInWithPassword(login, "13900000002", "123456")
        Host.until { Host.dialog() != null }
        val main = Host.current as MainActivity
        Host.dialog()!!.findViewById<TextView>(R.id.tvVersionCancel).performClick() // the start-up check's dialog
        main.findViewById<View>(R.id.llWork).performClick() // the work tab first: the user tab still shows after it
        main.findViewById<View>(R.id.llUser).performClick()
        Host.run()
        val texts = Host.texts(main.findViewById(R.id.fgContainer))
        // Passing texts.toString() as the message shows everything that was found when an expected
        // text is missing.
        assertTrue(texts.toString(), texts.containsAll(listOf("李师傅", "13900000002", "版本号", "V 1.0.0", "我的订单")))

        // version row: the server's version_code 2 is newer than the app's 1
        main.findViewById<RecyclerView>(R.id.userRv).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        Host.until { Host.dialog()?.findViewById<View>(R.id.tvVersionSure) != null }
        // The version row at position 0 opens a dialog whose button offers the update.
        assertEquals("立即更新", Host.dialog()!!.findViewById<TextView>(R.id.tvVersionSure).text)
        Host.dialog()!!.findViewById<TextView>(R.id.tvVersionCancel).performClick()

        main.findViewById<View>(R.id.tvUserPrivacyProtocol).performClick()
        Host.run()
        val web = Host.current as WebViewActivity
        assertEquals("隐私政策", web.findViewById<TextView>(R.id.tvWebViewTitle).text)
        web.finish()
        Host.run()

        // Position 1 opens the order history, which is finished again to return to the tab.
        main.findViewById<RecyclerView>(R.id.userRv).findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        Host.run()
        assertTrue(Host.current is UserOrderActivity)
        Host.current!!.finish()

        val setting = main.findViewById<View>(R.id.ivSetting)
        // The settings icon shows for a password sign-in; the second test checks it is hidden
        // otherwise.
        assertTrue(setting.isShown)
        setting.performClick()
        Host.dialog()!!.findViewById<TextView>(R.id.tvLogoutDialogSure).performClick()
        Host.run()
        assertTrue(Host.current is LoginActivity)
        assertTrue(main.isFinishing)
        // Logging out clears both the token and the user from UserInfoStore.
        assertNull(UserInfoStore.getToken())
        assertNull(UserInfoStore.getUserInfo())
    }

    @Test
    fun sameVersionToastsBlockedRiderAndNoMobile() {
        // The seed's version_code "2" is newer than the app's 1; restart the server on the same port with "1".
        val port = server.listeningPort
        server.stop()
        val seed = File.createTempFile("seed", ".json").apply { deleteOnExit() }
        seed.writeText(File("stubs/server/seed.json").readText().replace("\"version_code\": \"2\"", "\"version_code\": \"1\""))
        // The server is restarted on the same port with the edited seed, and the temporary file is
        // deleted when the JVM exits.
        server = StubServer(port, seed).apply { start() }
        signIn()
        // The stored user has no mobile, an avatar URL on the stub server and user_type -1;
        // App.userType is set to -1 alongside it.
        UserInfoStore.setUserInfo(Gson().fromJson(
            """{"user_name":"王师傅","mobile":"","avatar":"${server.baseUrl}img/none.png","user_type":-1}""", UserInfoBean::class.java))
        App.userType = -1
        val main = Host.launch(MainActivity::class.java)
        main.findViewById<View>(R.id.llUser).performClick()
        Host.run()
        // With an empty mobile, the phone line is hidden.
        assertFalse(main.findViewById<View>(R.id.userMobile).isShown)
        assertFalse(main.findViewById<View>(R.id.ivSetting).isShown) // not a password sign-in
        val rows = main.findViewById<RecyclerView>(R.id.userRv)
        rows.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        rows.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        Host.run(500)
        // With user type -1, both row taps have no visible effect: no toast, no dialog, and the
        // same screen stays current.
        assertNull(ShadowToast.getTextOfLatestToast())
        assertNull(Host.dialog())
        assertSame(main, Host.current)

        // Once App.userType is 1, the version row checks again and, since the codes are equal,
        // shows this toast and no dialog.
        App.userType = 1
        rows.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        Host.until { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("已经是最新版本了", ShadowToast.getTextOfLatestToast())
        assertNull(Host.dialog())
    }
}
