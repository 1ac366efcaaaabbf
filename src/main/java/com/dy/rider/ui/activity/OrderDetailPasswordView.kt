/*
 * PasswordView with an empty full-password callback; it has only a Context constructor, so it is
 * created in code.
 */
package com.dy.rider.ui.activity

import android.annotation.SuppressLint
import android.content.Context

import com.dy.rider.widget.PasswordView

@SuppressLint("ViewConstructor")
class OrderDetailPasswordView(context: Context) : PasswordView(context) {

    override fun passwordFull(password: String) {
    }

}
