/*
 * Handles the login state: true sends the rider to LoginActivity and finishes MainActivity through
 * ActivityManage.
 */
package com.dy.rider.base

import androidx.lifecycle.Observer
import com.dy.rider.ui.activity.LoginActivity
import com.dy.rider.ui.activity.MainActivity
import com.dy.rider.utils.ActivityManage
import com.dy.rider.utils.start

class LoginStatusObserver(private val activity: BaseVMActivity) : Observer<Boolean> {
    override fun onChanged(invalid: Boolean) {
        // Runs before the check, so onError is also called when the value is false.
        activity.onError(Throwable("登录失效"))
        if (invalid) {
            activity.start(LoginActivity::class.java)
            ActivityManage.finish(MainActivity::class.java)
        }
    }
}
