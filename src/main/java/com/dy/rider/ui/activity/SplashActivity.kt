/*
 * Loads the saved login token and user info into App's shared fields, asks for location
 * permission, and only after it is granted moves on. On a first run it shows a protocol dialog;
 * otherwise it waits 1.5 seconds and then opens LoginActivity or MainActivity, depending on
 * whether App.token is empty. The dialog is built in onCreate before the permission request, so
 * protocolDialog is ready when onSuccess runs. Agreeing stores protocolTag = 1 and routes at once
 * through goTo, and declining closes the activity.
 */
package com.dy.rider.ui.activity

import android.app.Dialog
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.KeyEvent
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.dy.rider.App
import com.dy.rider.R
import com.dy.rider.bean.LoginBean
import com.dy.rider.common.UserRepository
import com.dy.rider.utils.createCancelConfirm
import com.dy.rider.utils.PermissionListener
import com.dy.rider.utils.PreferencesUtil
import com.dy.rider.utils.rePermissions
import com.dy.rider.utils.start
import com.hjq.permissions.Permission

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class SplashActivity : AppCompatActivity() {

    /**
     * Only jump2Ac assigns this, so on the first-run dialog path it stays uninitialized.
     */
    lateinit var job: Job
    private val userRepository by lazy {
        UserRepository()
    }
    private var loginBean: LoginBean? = null
    private lateinit var leftText: TextView
    private lateinit var rightText: TextView
    private lateinit var tvProtocolContent: TextView
    private lateinit var protocolDialog: Dialog
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        // Must run before rePermissions, because onSuccess reads the lateinit protocolDialog.
        initDialog()

        loginBean = userRepository.getToken()
        App.userInfoBean = userRepository.getUserInfo()
        // An empty string means "not logged in"; goTo checks only isEmpty.
        App.token = if (loginBean == null) "" else loginBean?.token.toString()
        // 0 is the user type used when no user info is stored.
        App.userType = if (App.userInfoBean == null) 0 else App.userInfoBean?.user_type!!

        rePermissions(
            this, arrayOf(
                Permission.Group.LOCATION
            ), object : PermissionListener {
                override fun onSuccess() {
                    // Show the protocol dialog until the user has agreed once
                    val procotolTag = PreferencesUtil.getValue("protocolTag", 0)
                    // 0 is the default returned when the key was never written; only the agree
                    // button stores 1.
                    if (procotolTag == 0) {
                        protocolDialog.show()
                    } else jump2Ac()
                }
            })
    }

    private fun jump2Ac() {
        // GlobalScope is not tied to this activity's lifecycle, which is why onDestroy cancels the
        // job.
        job = GlobalScope.launch {
            delay(1500)
            goTo()
        }
    }


    fun goTo() {
        if (App.token.isEmpty()) start(LoginActivity::class.java, finishSource = true)
        else start(MainActivity::class.java, finishSource = true)
    }


    override fun onDestroy() {
        // Reading an unset lateinit property throws, so the check is needed when the dialog path
        // was taken.
        if (this::job.isInitialized) job.cancel()
        super.onDestroy()
    }

    private fun initDialog() {
        val dialog = createCancelConfirm(this, R.layout.dialog_procotol_layout)

        leftText = dialog.findViewById(R.id.tvProtocolNo)
        rightText = dialog.findViewById(R.id.tvProtocolAgree)
        tvProtocolContent = dialog.findViewById(R.id.tvProtocolContent)
        // Consume the back key so the dialog cannot be dismissed without a choice
        dialog.setOnKeyListener { _, keyCode, _ ->
            keyCode == KeyEvent.KEYCODE_BACK
        }
        leftText.setOnClickListener {

            dialog.dismiss()
            // protocolTag stays 0, so the dialog appears again on the next launch.
            finish()

        }
        rightText.setOnClickListener {
            // Once this is stored, later launches skip the dialog and take the delayed jump2Ac
            // path.
            PreferencesUtil.putValue("protocolTag", 1)
            dialog.dismiss()
            goTo()
        }
        protocolDialog = dialog


        // Highlight and link the service agreement and privacy policy parts of the text
        val content = resources.getString(R.string.text_procotol)
        // Without LinkMovementMethod, taps on the ClickableSpans below would not reach onClick.
        tvProtocolContent.movementMethod = LinkMovementMethod.getInstance()
        val spanBuilder = SpannableString(content)
        val span = ForegroundColorSpan(resources.getColor(R.color.color_163))
        // The offsets are fixed character indices into text_procotol, with the end excluded, so
        // 82..88 covers six characters. Editing that string means updating these numbers and the
        // 89..95 pair.
        spanBuilder.setSpan(span, 82, 88, SPAN_EXCLUSIVE_EXCLUSIVE)

        spanBuilder.setSpan(
            object : ClickableSpan() {
                override fun onClick(p0: View) {

                    val extras = mapOf(
                        "url" to "https://app-web.example/protocol/software.html",
                        "title" to "服务协议"
                    )
                    start(WebViewActivity::class.java, extras, finishSource = false)
                }

                // Replaces the default link styling: a fixed color on a white background and no
                // underline.
                override fun updateDrawState(ds: TextPaint) {
                    ds.bgColor = resources.getColor(R.color.color_fff)
                    ds.color = resources.getColor(R.color.color_163)
                    ds.isUnderlineText = false
                }
            }, 82, 88, SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // Covers characters 89 to 94 and opens the privacy page without finishing this activity.
        spanBuilder.setSpan(
            object : ClickableSpan() {
                override fun onClick(p0: View) {
                    val extras = mapOf(
                        "url" to "https://app-web.example/protocol/privacy.html",
                        "title" to "隐私政策"
                    )
                    start(WebViewActivity::class.java, extras, finishSource = false)
                }

                override fun updateDrawState(ds: TextPaint) {
                    ds.bgColor = resources.getColor(R.color.color_fff)
                    ds.color = resources.getColor(R.color.color_163)
                    ds.isUnderlineText = false
                }
            }, 89, 95, SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // Gives the privacy link the same explicit color span as the agreement text at 82..88.
        spanBuilder.setSpan(
            ForegroundColorSpan(resources.getColor(R.color.color_163)),
            89,
            95,
            SPAN_EXCLUSIVE_EXCLUSIVE
        )

        tvProtocolContent.text = spanBuilder

    }
}
