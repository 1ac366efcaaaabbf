/*
 * Base activity that sets the layout from getLayout, applies the status bar style, prepares one
 * loading dialog and then calls initView. Subclasses show and hide the dialog through
 * showLoadingView and hideLoadingView, and onDestroy releases it.
 */
package com.dy.rider.base

import android.app.Dialog
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.dy.rider.R
import com.dy.rider.utils.loadingViewDialog
import com.gyf.immersionbar.ImmersionBar

abstract class BaseActivity : AppCompatActivity() {
    abstract fun getLayout(): Int
    abstract fun initView()
    /**
     * Content view comes first so initView, called last, can find views and use the loading
     * dialog.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayout())
        initStatusBar()
        initLoadingView()
        initView()
    }

    /**
     * Null until onCreate and again after onDestroy.
     */
    private var baseLoadingView: Dialog? = null

    private fun initLoadingView() {
        baseLoadingView = this.loadingViewDialog()
    }

    /**
     * Recreates the dialog if it was cleared, so calling after onDestroy builds a new one.
     */
    fun showLoadingView() {
        if (baseLoadingView != null) {
            baseLoadingView!!.show()
        } else {
            initLoadingView()
            baseLoadingView!!.show()
        }
    }

    /**
     * Does nothing when no dialog exists or it is not showing.
     */
    fun hideLoadingView() {
        if (baseLoadingView != null) {
            if (baseLoadingView!!.isShowing) {
                baseLoadingView!!.cancel()
            }
        }
    }

    private fun initStatusBar() {
        ImmersionBar.with(this)
            .apply {
                fitsSystemWindows(true)
                statusBarColor(R.color.color_163)
            }.init()

    }

    /**
     * Dismissing a showing dialog before clearing it avoids leaving it attached to a finished
     * window.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (baseLoadingView != null) {
            if (baseLoadingView!!.isShowing) {
                baseLoadingView!!.dismiss()
            }
        }
        baseLoadingView = null
    }
}
