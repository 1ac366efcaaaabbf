/*
 * Password login screen that checks the account and password fields and sends them through
 * SmsViewModel.smsPwdLogin. It then uses the returned token to fetch user info. The observers
 * store the token and user type on App, set a password-login flag in preferences, open
 * MainActivity and close both this screen and LoginActivity. The DingTalk button only finishes,
 * which returns to the LoginActivity underneath.
 */
package com.dy.rider.ui.activity

import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.AppCompatEditText
import androidx.lifecycle.Observer

import com.dy.rider.App
import com.dy.rider.R
import com.dy.rider.base.BaseVMActivity
import com.dy.rider.utils.ActivityManage
import com.dy.rider.utils.PreferencesUtil
import com.dy.rider.utils.start
import com.dy.rider.utils.toast
import com.dy.rider.viewModel.SmsViewModel
import com.gyf.immersionbar.ImmersionBar

class LoginPwdActivity : BaseVMActivity(), View.OnClickListener{
    private lateinit var smsViewModel: SmsViewModel
    override fun getLayout(): Int=R.layout.activity_login_pwd

    override fun initView() {
        smsViewModel=createViewModel<SmsViewModel>()
        ImmersionBar.with(this).fitsSystemWindows(false).init()
        findViewById<TextView>(R.id.tvPwdLoginForLogin).setOnClickListener(this)
        findViewById<TextView>(R.id.tvPwdDdLogin).setOnClickListener(this)
        findViewById<TextView>(R.id.tvPwdRegister).setOnClickListener(this)
        observe()
    }

    private fun observe() {
        smsViewModel.loginBean.observe(this, Observer {
            // The token is stored globally before the user-info request built from it.
            App.token=it.token
            smsViewModel.getUserInfo(it.token.createBodyPart())
        })

        smsViewModel.userInfoBean.observe(this, Observer {
            App.userType=it.user_type
            hideLoadingView()
            // Records in preferences that this session used password login.
            PreferencesUtil.putValue("isPwdLogin",1)
            start(MainActivity::class.java)
            // LoginActivity is still on the stack beneath this screen, so it is closed explicitly
            // along with this one.
            ActivityManage.finish(LoginActivity::class.java)
            this@LoginPwdActivity.finish()
        })
    }

    override fun onClick(p0: View?) {
        when (p0?.id) {
            R.id.tvPwdLoginForLogin -> {
                val account = findViewById<AppCompatEditText>(R.id.etPwdLoginAccount)
                    .text.toString()
                val pwd = findViewById<AppCompatEditText>(R.id.etPwdLoginPwd)
                    .text.toString()
                // Only empty input is rejected. The account is checked first, so at most one toast
                // shows per tap.
                if (account.isEmpty()) {
                    toast("账号不能为空~")
                    return
                }
                if (pwd.isEmpty()) {
                    toast("请输入密码~")
                    return
                }
                // Only the userInfoBean observer hides this loading view.
                showLoadingView()
                // Each value is wrapped with createBodyPart under the keys mobile and password.
                smsViewModel.smsPwdLogin(
                    mutableMapOf(
                        "mobile" to account.createBodyPart(),
                        "password" to pwd.createBodyPart()
                    )
                )
            }
            R.id.tvPwdDdLogin -> finish()
            R.id.tvPwdRegister -> start(RegisterActivity::class.java)
        }
    }

}
