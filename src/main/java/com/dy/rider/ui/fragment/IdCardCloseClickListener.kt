package com.dy.rider.ui.fragment

import android.app.Dialog
import android.view.View

class IdCardCloseClickListener(private val dialog: Dialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.dismiss()
    }
}
