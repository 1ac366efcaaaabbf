package com.dy.rider.base

import androidx.lifecycle.ViewModelProvider
import com.dy.rider.AppTest
import com.dy.rider.Host
import com.dy.rider.bean.UserInfoBean
import com.dy.rider.http.ConnResponse
import com.dy.rider.http.IdCardException
import com.dy.rider.ui.activity.LoginActivity
import com.dy.rider.ui.activity.LoginPwdActivity
import com.dy.rider.utils.UserInfoStore
import com.dy.rider.utils.regexPhone
import com.dy.rider.viewModel.SmsViewModel
import com.dy.rider.eventbus.VER_IDCARD
import com.google.gson.Gson
import com.jeremyliao.liveeventbus.LiveEventBus
import okhttp3.MultipartBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast
import java.io.File

class SignInRulesTest : AppTest() {

    @Test
    fun regexPhoneTakesElevenDigitMobileNumbers() {
        // Accepted: prefixes 139, 199 and 166. Rejected: a number starting 12, ten digits, twelve
        // digits, a letter, and prefix 194.
        assertEquals(listOf(true, true, true, false, false, false, false, false),
            listOf("13900000002", "19912345678", "16612345678", "12345678901", "1390000000", "139000000021",
                "1390000000a", "19412345678").map { regexPhone(it) })
    }

    @Test
    fun userInfoStoreKeepsAndClearsTheLoginState() {
        assertFalse(UserInfoStore.isLogin())
        signIn("tk-x")
        UserInfoStore.setUserInfo(Gson().fromJson("{\"user_name\":\"王师傅\",\"user_type\":2}", UserInfoBean::class.java))
        assertTrue(UserInfoStore.isLogin())
        assertEquals("王师傅", UserInfoStore.getUserInfo()!!.user_name)
        // setUserInfo also updates App.userInfoBean, which is checked here.
        assertEquals(2, com.dy.rider.App.userInfoBean!!.user_type)
        assertEquals("tk-x", UserInfoStore.getToken()!!.token)
        UserInfoStore.clearUserInfo()
        assertFalse(UserInfoStore.isLogin())
        assertNull(UserInfoStore.getUserInfo())
        assertNull(UserInfoStore.getToken())
    }

    @Test
    fun baseViewModelRoutesErrorCodes() {
        val activity = Host.launch(LoginPwdActivity::class.java)
        val model = ViewModelProvider(activity)[SmsViewModel::class.java]
        var idCard: String? = null
        val idCards = androidx.lifecycle.Observer<String> { idCard = it }
        LiveEventBus.get(VER_IDCARD, String::class.java).observeForever(idCards)
        // Runs one request whose block throws fail or returns a response with the given code and
        // message. It waits for success, an ID-card event or a new toast, and reports whether the
        // success callback ran.
        fun answer(code: Int, msg: String = "", fail: Throwable? = null): Boolean {
            var succeeded = false
            val shown = ShadowToast.shownToastCount()
            // The block runs inside the model's request, so a thrown fail reaches its error
            // handling, not this test.
            model.request({ fail?.let { throw it }; ConnResponse<Any>().apply { error_code = code; this.msg = msg } }) {
                succeeded = true
            }
            Host.until { succeeded || idCard != null || ShadowToast.shownToastCount() > shown }
            return succeeded
        }
        assertTrue(answer(0))
        // Code −5 counts as success, like 0.
        assertTrue(answer(-5))
        assertFalse(answer(1, "订单不存在"))
        assertEquals("订单不存在", ShadowToast.getTextOfLatestToast())
        // An empty message shows the fixed default text instead.
        assertFalse(answer(1))
        assertEquals("未知异常", ShadowToast.getTextOfLatestToast())
        // The id_card value from the exception's JSON goes to the VER_IDCARD bus. It produces
        // neither a toast nor success.
        assertFalse(answer(0, fail = IdCardException("{\"id_card\":\"4321\"}")))
        LiveEventBus.get(VER_IDCARD, String::class.java).removeObserver(idCards)
        assertEquals("4321", idCard)
        // Only the two code-1 answers showed toasts; 0, −5 and the ID-card case showed none.
        assertEquals(2, ShadowToast.shownToastCount())
        // -2 from the server itself: an unknown token.
        signIn("tk-x")
        // The app reacts to the −2 reply by clearing the stored token and starting LoginActivity,
        // which Host follows.
        model.getUserInfo(activity.createBodyPart("tk-unknown"))
        Host.until { Host.current is LoginActivity }
        assertNull(UserInfoStore.getToken())
        assertTrue(Host.current is LoginActivity)
    }

    @Test
    fun createRequestBodyRenamesChineseFileNames() {
        val activity = Host.launch(LoginPwdActivity::class.java)
        val dir = createTempDir()
        fun sentName(name: String): String {
            val body = activity.createRequestBody(File(dir, name).apply { writeText("x") }) as MultipartBody
            // Reads the file name the multipart part declares in its Content-Disposition header.
            return body.part(0).headers()!!.get("Content-Disposition")!!.substringAfter("filename=\"").removeSuffix("\"")
        }
        assertEquals("photo.jpg", sentName("photo.jpg"))
        // A name with Chinese characters is replaced by ten digits and keeps its extension; a name
        // without an extension gets only the digits.
        assertTrue(sentName("照片.jpg").matches(Regex("\\d{10}\\.jpg")))
        assertTrue(sentName("照片").matches(Regex("\\d{10}")))
        dir.deleteRecursively()
    }
}
