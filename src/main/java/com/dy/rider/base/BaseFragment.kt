/*
 * Base fragment that inflates getLayout, owns a loading dialog built from its host activity and
 * can clear stored user info. The dialog is created lazily on the first showLoadingView and is
 * released in onDestroy.
 */
package com.dy.rider.base

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.dy.rider.common.UserRepository
import com.dy.rider.utils.loadingViewDialog

abstract class BaseFragment: Fragment() {
    /**
     * Created only when clearLoginState is first called; SYNCHRONIZED lets one instance serve
     * concurrent first calls.
     */
    private val userRepository by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { UserRepository() }
    abstract fun getLayout(): Int
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        return inflater.inflate(getLayout(), container,false)
    }
    private var baseLoadingView: Dialog? = null

    private fun initLoadingView() {
        // Requires the fragment to be attached: activity!! throws when it is null.
        baseLoadingView = this.activity!!.loadingViewDialog()
    }

    fun showLoadingView() {
        if (baseLoadingView != null) {
            baseLoadingView!!.show()
        } else {
            initLoadingView()
            baseLoadingView!!.show()
        }
    }

    /**
     * Safe to call before any show, since it only acts on an existing, showing dialog.
     */
    fun hideLoadingView() {
        if (baseLoadingView != null) {
            if (baseLoadingView!!.isShowing) {
                baseLoadingView!!.cancel()
            }
        }
    }
    /**
     * Clearing the field lets a later showLoadingView build a fresh dialog.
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
    fun clearLoginState(){
        userRepository.clearUserInfo()
    }
}
