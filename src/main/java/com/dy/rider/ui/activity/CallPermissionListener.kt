/*
 * Once the CALL_PHONE permission is granted, opens the dialer with the tapped contact's mobile
 * number and closes the contact dialog.
 */
package com.dy.rider.ui.activity

import android.content.Intent
import android.net.Uri

import com.dy.rider.utils.PermissionListener

class CallPermissionListener(private val listener: ContactItemClickListener,private val position: Int) :
    PermissionListener {

    override fun onSuccess() {
        // ACTION_DIAL only fills in the number, and the user still presses call.
        val phoneIntent = Intent(Intent.ACTION_DIAL)
        // 拨打的详情拼接
        phoneIntent.data = Uri.parse("tel:" + listener.activity.contacts?.get(position)?.mobile)
        listener.activity.startActivity(phoneIntent)
        listener.activity.contactDialog.dismiss()
    }

}
