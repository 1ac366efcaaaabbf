/*
 * Builds preconfigured Dialog objects that the caller must still show. Each builder gets a content
 * view, either inflated or passed in. It sets a style and the outside-touch behaviour, edits the
 * window's layout attributes, writes them back so they take effect, and sets the window animation.
 * When dialog.window is null, the attribute steps are skipped without error.
 */
package com.dy.rider.utils

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import com.dy.rider.R

/**
 * widthRatio is the width as a fraction of screen width, e.g. 0.8 on a 1080 px screen gives 864 px.
 * cancelable only controls touches outside the dialog.
 */
fun createDialog(
    mContext: Context, layoutId: Int,
    widthRatio: Double = 0.8, gravity: Int = Gravity.CENTER,
    cancelable: Boolean = true
): Dialog {
    val view = View.inflate(mContext, layoutId, null)
    val dialog = Dialog(mContext, R.style.cusDialog)
    dialog.setContentView(view)
    dialog.setCanceledOnTouchOutside(cancelable)
    val attrs = dialog.window?.attributes
    attrs?.gravity = gravity
    attrs?.width = (mContext.resources.displayMetrics.widthPixels * widthRatio).toInt()
    // Writing the edited attributes back is what makes the window use the new gravity and width.
    dialog.window?.attributes = attrs
    dialog.window?.setWindowAnimations(R.style.dialogOutStyle)
    return dialog
}

/**
 * A full-screen-width dialog pinned to the bottom that wraps a view the caller already built.
 * Touching outside does not cancel it. The view must not already have a parent, or setContentView
 * throws.
 */
fun createViewDialog(mContext: Context, view: View): Dialog {
    val dialog = Dialog(mContext, R.style.cusDialog)
    dialog.setContentView(view)
    dialog.setCanceledOnTouchOutside(false)
    val attrs = dialog.window?.attributes
    attrs?.gravity = Gravity.BOTTOM
    attrs?.width = mContext.resources.displayMetrics.widthPixels
    dialog.window?.attributes = attrs
    dialog.window?.setWindowAnimations(R.style.dialogOutStyle)
    return dialog
}

/**
 * A loading dialog whose context defaults to the receiver. Dim amount 0 leaves the screen behind
 * it undarkened, and it cannot be cancelled by touching outside.
 */
fun Context.loadingViewDialog(mContext: Context = this): Dialog {
    val view = View.inflate(mContext, R.layout.base_loading_view, null)
    val dialog = Dialog(mContext, R.style.transparent_dialog)
    dialog.setContentView(view)
    dialog.setCanceledOnTouchOutside(false)
    val attrs = dialog.window?.attributes
    dialog.window?.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
    // Sets the window type to an application panel before the attributes are written back.
    dialog.window?.setType(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL)
    attrs?.gravity = Gravity.CENTER
    dialog.window?.attributes = attrs
    dialog.window?.setDimAmount(0f)
    dialog.window?.setWindowAnimations(R.style.dialogOutStyle)
    return dialog
}

/**
 * The layout must contain tvConfirmCancel and tvConfirmSure. If either is missing, findViewById
 * returns null and that button simply gets no listener.
 */
fun createCancelConfirmDlg(mContext: Context, layoutId: Int,optionClick :(Int)->Unit): Dialog {
    val view = View.inflate(mContext, layoutId, null)
    val dialog = Dialog(mContext, R.style.cusDialog)
    dialog.setContentView(view)
    dialog.setCanceledOnTouchOutside(false)
    val attrs = dialog.window?.attributes
    attrs?.width = (mContext.resources.displayMetrics.widthPixels * 0.8).toInt()
    dialog.window?.attributes = attrs
    dialog.window?.setWindowAnimations(R.style.dialogOutStyle)

    val tvCancel = dialog.findViewById<TextView>(R.id.tvConfirmCancel)
    val tvSure = dialog.findViewById<TextView>(R.id.tvConfirmSure)

    // optionClick receives 0 for cancel and 1 for confirm. Neither listener dismisses the dialog,
    // so the callback must do that.
    tvCancel?.setOnClickListener {
        optionClick(0)
    }
    tvSure?.setOnClickListener {
        optionClick(1)
    }

    return dialog
}

/**
 * Same 80%-width setup as createCancelConfirmDlg but with no click listeners; the caller wires its
 * own views.
 */
fun createCancelConfirm(mContext: Context, layoutId: Int): Dialog {
    val view = View.inflate(mContext, layoutId, null)
    val dialog = Dialog(mContext, R.style.cusDialog)
    dialog.setContentView(view)
    dialog.setCanceledOnTouchOutside(false)
    val attrs = dialog.window?.attributes
    attrs?.width = (mContext.resources.displayMetrics.widthPixels * 0.8).toInt()
    dialog.window?.attributes = attrs
    dialog.window?.setWindowAnimations(R.style.dialogOutStyle)
    return dialog
}
