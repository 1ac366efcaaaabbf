/*
 * Checks phone registration: requesting an SMS code, entering it to reach the password step,
 * setting a password, and then signing in with that password. The code is read back from the stub
 * server with smsCodeFor. The second test walks the validation messages in the order the screen
 * checks them and ends on a server-side rejection.
 */
package com.dy.rider.ui

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.dy.rider.AppTest
import com.dy.rider.Host
import com.dy.rider.R
import com.dy.rider.ui.activity.LoginPwdActivity
import com.dy.rider.ui.activity.MainActivity
import com.dy.rider.ui.activity.RegisterActivity
import com.dy.rider.utils.UserInfoStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class RegisterTest : AppTest() {

    private fun RegisterActivity.fill(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    /** Taps [id] and returns the toast it brings. */
    private fun RegisterActivity.tap(id: Int): String? {
        val shown = ShadowToast.shownToastCount()
        findViewById<View>(id).performClick()
        Host.until { ShadowToast.shownToastCount() > shown }
        return ShadowToast.getTextOfLatestToast()
    }

    @Test
    fun registerThenSignInWithThePassword() {
        val pwdLogin = Host.launch(LoginPwdActivity::class.java)
        pwdLogin.findViewById<View>(R.id.tvPwdRegister).performClick()
        Host.run()
        val reg = Host.current as RegisterActivity
        reg.fill(R.id.etGetVerCodeMobile, "13700000009")
        assertEquals("验证码已发送", reg.tap(R.id.tvVerCodeCode))
        val codeButton = reg.findViewById<TextView>(R.id.tvVerCodeCode)
        // While the countdown runs, the code button is disabled and its text ends with the resend
        // suffix.
        assertFalse(codeButton.isEnabled)
        assertTrue(codeButton.text.endsWith("s后重新获取"))
        reg.fill(R.id.etGetVerCode, server.smsCodeFor("13700000009")!!)
        reg.findViewById<View>(R.id.tvVerCodeNext).performClick()
        // Next with the code filled in reveals the password section.
        assertEquals(View.VISIBLE, reg.findViewById<View>(R.id.llVerCodeFixSure).visibility)
        reg.fill(R.id.etFixPwd, "pass1234")
        reg.fill(R.id.etFixPwdAgin, "pass1234")
        assertEquals("注册成功", reg.tap(R.id.tvFixPwdByCodeSure))
        // Success finishes registration and returns to the password login screen that opened it.
        assertTrue(reg.isFinishing)
        assertTrue(Host.current === pwdLogin)
        signInWithPassword(pwdLogin, "13700000009", "pass1234")
        assertTrue(Host.current is MainActivity)
        assertEquals("13700000009", UserInfoStore.getUserInfo()!!.mobile)
    }

    @Test
    fun registerChecksPhoneCodeAndPasswords() {
        val reg = Host.launch(RegisterActivity::class.java)
        val codeButton = reg.findViewById<TextView>(R.id.tvVerCodeCode)
        reg.fill(R.id.etGetVerCodeMobile, "12345678901")
        assertEquals("请输入正确的手机号", reg.tap(R.id.tvVerCodeCode))
        Host.run(1100)
        // After the invalid-number toast and a run of 1100, the button is enabled again and shows
        // its first text.
        assertTrue(codeButton.isEnabled)
        assertEquals("获取验证码", codeButton.text.toString())
        // Next checks the phone number before the code: with a number but no code it asks for the
        // code, and with neither it asks for the number.
        assertEquals("请输入验证码", reg.tap(R.id.tvVerCodeNext))
        reg.fill(R.id.etGetVerCodeMobile, "")
        assertEquals("请输入手机号", reg.tap(R.id.tvVerCodeNext))
        reg.fill(R.id.etGetVerCodeMobile, "13700000009")
        reg.fill(R.id.etGetVerCode, "000000")
        // 000000 is not the sent code, yet Next still opens the password step; the wrong code only
        // surfaces in the server's reply at the end.
        reg.findViewById<View>(R.id.tvVerCodeNext).performClick()
        reg.fill(R.id.etFixPwd, "12345")
        reg.fill(R.id.etFixPwdAgin, "123456")
        // Matching is checked before length: 12345 against 123456 reports a mismatch, and two
        // equal five-character passwords report a bad length.
        assertEquals("两次输入的密码不一致，请再次输入", reg.tap(R.id.tvFixPwdByCodeSure))
        reg.fill(R.id.etFixPwdAgin, "12345")
        assertEquals("密码长度不正确~", reg.tap(R.id.tvFixPwdByCodeSure))
        reg.fill(R.id.etFixPwd, "123456")
        reg.fill(R.id.etFixPwdAgin, "123456")
        // A failed registration only toasts the server's message; the screen stays for another try.
        assertEquals("验证码错误或已过期", reg.tap(R.id.tvFixPwdByCodeSure))
        assertFalse(reg.isFinishing)
    }
}
