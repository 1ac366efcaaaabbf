/*
 * Closes the dialog it was built with, on any click.
 */
package com.dy.rider.ui.activity

import android.app.Dialog
import android.view.View

class DismissDialogClickListener(private val dialog: Dialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.dismiss()
    }
}
