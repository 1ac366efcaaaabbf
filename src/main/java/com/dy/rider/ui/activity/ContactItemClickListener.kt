/*
 * Tapping a contact row asks for CALL_PHONE and hands the row position to CallPermissionListener,
 * which dials that contact once the permission is granted.
 */
package com.dy.rider.ui.activity

import android.Manifest
import android.view.View

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.dy.rider.utils.rePermissions

class ContactItemClickListener(val activity: OrderDetailActivity) : OnItemClickListener {

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // The permissions are passed as nested groups, here a single group holding only
        // CALL_PHONE.
        rePermissions(activity, arrayOf(arrayOf(Manifest.permission.CALL_PHONE)),
            CallPermissionListener(this, position)
        )
    }
}
