/*
 * Handles a tap on one row of the contact dialog: it opens the dialer with that contact's number
 * filled in, then closes the dialog. ACTION_DIAL only prefills the number, and the rider still
 * presses call.
 */
package com.dy.rider.ui.fragment

import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.view.View

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener

class ContactItemClickListener(
    private val dialog: Dialog,
    private val fragment: UnClaimGoodsFragment
) : OnItemClickListener {

    // 点击联系人后跳转拨号界面
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val intent = Intent(Intent.ACTION_DIAL)
        // Position indexes orderContacts, the same list the contact adapter displays.
        intent.data = Uri.parse("tel:" + fragment.orderContacts[position].value)
        fragment.startActivity(intent)
        dialog.dismiss()
    }
}
