/*
 * Two-step phone registration screen. On the first panel, the code button checks the number,
 * disables itself, starts a 60-second countdown and asks SmsViewModel to send an SMS code. Next
 * only checks that both fields are filled, then swaps to the second panel. There, the two
 * passwords must match and have at least six characters before password, mobile and SMS code are
 * sent to register. Results come back through LiveData observed once in initView, and any
 * registration result closes the screen.
 */
package com.dy.rider.ui.activity

import android.os.CountDownTimer
import android.view.View

import com.dy.rider.R
import com.dy.rider.base.BaseVMActivity
import com.dy.rider.utils.hideSoftInput
import com.dy.rider.utils.regexPhone
import com.dy.rider.utils.toast
import com.dy.rider.viewModel.SmsViewModel
import com.gyf.immersionbar.ImmersionBar
import kotlinx.android.synthetic.main.activity_register.*

class RegisterActivity : BaseVMActivity(), View.OnClickListener {

    // Assigned in initView before the click listeners and observers that use it are set up.
    private lateinit var smsViewModel: SmsViewModel

    // Counts down 60 s in one-second steps. The code button stays disabled while it runs, so
    // start() is not called again before onFinish re-enables the button.
    private val countDownTimer = object : CountDownTimer(60000L, 1000L) {

        // 每秒调用一次
        override fun onTick(millisUntilFinished: Long) {
            // Whole seconds left, rounded up: the first tick (60000 ms) shows 60, 42500 ms shows 43.
            val s = (millisUntilFinished + 999) / 1000
            tvVerCodeCode.text = "${s}\bs后重新获取"
        }

        // 定时器完成后调用
        override fun onFinish() {
            tvVerCodeCode.isEnabled = true
            tvVerCodeCode.text = "获取验证码"
        }
    }

    override fun getLayout(): Int {
        return R.layout.activity_register
    }

    override fun initView() {
        smsViewModel = createViewModel<SmsViewModel>()
        ImmersionBar.with(this).statusBarColor(R.color.color_fff).statusBarDarkFont(true).init()
        ivGetCodeBack.setOnClickListener(this)
        tvVerCodeCode.setOnClickListener(this)
        tvVerCodeNext.setOnClickListener(this)
        tvFixPwdByCodeSure.setOnClickListener(this)
        // Observers are registered once here, and clicks only trigger requests.
        observe()
    }

    private fun observe() {
        smsViewModel.smsSendResult.observe(this) {
            toast(this, it.msg)
        }
        smsViewModel.registerResult.observe(this) {
            hideLoadingView()
            toast(this, it.msg)
            finish()
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivGetCodeBack -> {
                finish()
            }

            R.id.tvVerCodeCode -> {
                // If regexPhone rejects the number, nothing is sent and the countdown does not
                // start.
                if (!regexPhone(etGetVerCodeMobile.text.toString())) {
                    toast(this, "请输入正确的手机号")
                    return
                } else {
                    // The button is re-enabled only by onFinish after 60 s, even if sending
                    // failed, because the smsSendResult observer only shows a toast.
                    tvVerCodeCode.isEnabled = false
                    countDownTimer.start()
                    smsViewModel.smsSend(
                        mutableMapOf(
                            "send_mobile" to createBodyPart(etGetVerCodeMobile.text.toString())
                        )
                    )
                }
            }

            R.id.tvVerCodeNext -> {
                // The code is not verified at this step; it is sent to the server only with the
                // register request.
                if (etGetVerCodeMobile.text.toString().isEmpty()) {
                    toast(this, "请输入手机号")
                    return
                }
                if (etGetVerCode.text.toString().isEmpty()) {
                    toast(this, "请输入验证码")
                    return
                }
                tvVerCodeNext.hideSoftInput()
                llVerCodeFixGetCode.visibility = View.GONE
                llVerCodeFixSure.visibility = View.VISIBLE
            }

            R.id.tvFixPwdByCodeSure -> {
                val pwd = etFixPwd.text.toString()
                // A mismatch is checked before length: "12345" and "12346" report the mismatch,
                // while "12345" typed twice reports the length error.
                if (pwd != etFixPwdAgin.text.toString()) {
                    toast(this, "两次输入的密码不一致，请再次输入")
                    return
                }
                if (pwd.length < 6) {
                    toast(this, "密码长度不正确~")
                    return
                }
                tvFixPwdByCodeSure.hideSoftInput()
                // Loading stays visible until registerResult emits, and its observer hides it.
                showLoadingView()
                smsViewModel.smsRegister(
                    mutableMapOf(
                        "password" to createBodyPart(pwd),
                        "mobile" to createBodyPart(etGetVerCodeMobile.text.toString()),
                        "smsCode" to createBodyPart(etGetVerCode.text.toString())
                    )
                )
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The countdown ends with the screen.
        countDownTimer.cancel()
    }
}
