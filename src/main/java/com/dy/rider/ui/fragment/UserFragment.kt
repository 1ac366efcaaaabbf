/*
 * Shows the rider's profile page: a header with avatar, name and mobile, two function rows
 * (version check and orders), links to the service and privacy pages, and a logout dialog. Stored
 * user data flows from UserInfoViewModel's userInfo LiveData into the header. Tapping the version
 * row sends a request through VersionViewModel, and the observer set in observe() handles the
 * reply. Both view models are created in onViewCreated before initAdapter and observe use them.
 * logoutDialog is built last and only shown later, from onClick.
 */
package com.dy.rider.ui.fragment

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dy.rider.App
import com.dy.rider.R
import com.dy.rider.adapter.UseFunAdapter
import com.dy.rider.base.BaseVMFragment
import com.dy.rider.base.UserFunBean
import com.dy.rider.ui.activity.LoginActivity
import com.dy.rider.ui.activity.MainActivity
import com.dy.rider.ui.activity.UserOrderActivity
import com.dy.rider.ui.activity.WebViewActivity
import com.dy.rider.utils.ActivityManage
import com.dy.rider.utils.DownloadApkUtil
import com.dy.rider.utils.ImageOptions
import com.dy.rider.utils.PreferencesUtil
import com.dy.rider.utils.getAppVersionCode
import com.dy.rider.utils.getAppVersionName
import com.dy.rider.utils.loadImage
import com.dy.rider.utils.start
import com.dy.rider.utils.toast
import com.dy.rider.utils.createDialog
import com.dy.rider.viewModel.UserInfoViewModel
import com.dy.rider.viewModel.VersionViewModel
import com.dy.rider.widget.CircleImageView
import com.dy.rider.widget.LinearItemDecoration

/**
 * @Description  我的
 */
class UserFragment : BaseVMFragment(), View.OnClickListener {

    companion object {
        /**
         * A single shared fragment instance, created on first access under a lock, so every caller
         * of mInstance gets the same object.
         */
        val mInstance: UserFragment by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            UserFragment()
        }
    }

    override fun getLayout(): Int = R.layout.fragment_user_layout

    private lateinit var userAdapter: UseFunAdapter

    private lateinit var userInfoViewModel: UserInfoViewModel

    private lateinit var versionViewModel: VersionViewModel

    private lateinit var logoutDialog: Dialog

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Only when the stored isPwdLogin flag is 1 does the settings icon take the root view's
        // visibility; any other value leaves the layout default.
        if (PreferencesUtil.getValue("isPwdLogin", 0) == 1) {
            val ivSetting = requireView().findViewById<ImageView>(R.id.ivSetting)
            ivSetting.visibility = view.visibility
        }

        userInfoViewModel = createViewModel<UserInfoViewModel>()

        versionViewModel = createViewModel<VersionViewModel>()
        // The stored user is posted before the observer is attached; userInfo hands the latest
        // value to the observer once it is attached.
        userInfoViewModel.loadUserInfo()
        userInfoViewModel.userInfo.observe(viewLifecycleOwner, Observer {

            val ivUser = requireView().findViewById<CircleImageView>(R.id.ivUser)
            ivUser.loadImage(it.avatar, ImageOptions().apply {
                placeholder = R.drawable.ic_default
            })
            val userName = requireView().findViewById<TextView>(R.id.userName)
            userName.text = it.user_name
            // A null or empty mobile hides the field; any other value is written into it.
            if (it.mobile.isNullOrEmpty()) {
                val userMobile = requireView().findViewById<TextView>(R.id.userMobile)
                userMobile.visibility = View.GONE
            }else{
                val userMobile = requireView().findViewById<TextView>(R.id.userMobile)
                userMobile.text = it.mobile
            }
        })

        initAdapter()
        observe()

        requireView().findViewById<TextView>(R.id.tvUserServerProtocol).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvUserPrivacyProtocol).setOnClickListener(this)

        requireView().findViewById<ImageView>(R.id.ivSetting).setOnClickListener(this)

        initDialog()
    }

    private fun observe() {
        versionViewModel.getVersionInfo().observe(viewLifecycleOwner, Observer {
            // Dismisses the loading view shown by the version row click, whichever branch follows.
            hideLoadingView()
            // The server's version_code is widened to Long and compared with the installed code.
            // For example, server 12 against installed 11 opens the download dialog with the
            // reply's url, while 11 against 11 shows an "already the latest version" toast.
            if (it.version_code.toLong() > getAppVersionCode(App.mInstance)) {
                DownloadApkUtil.showDialog(activity!!, App.mInstance, it.url)
            } else {
                toast("已经是最新版本了")
            }
        })
    }

    private fun initAdapter() {
        userAdapter = UseFunAdapter(R.layout.user_fun_item_layout)
        requireView().findViewById<RecyclerView>(R.id.userRv).layoutManager =
            LinearLayoutManager(App.mInstance)
        // Draws a 1-unit divider in color_d4d after each row, including the last one.
        requireView().findViewById<RecyclerView>(R.id.userRv).addItemDecoration(
            LinearItemDecoration(App.mInstance).color(resources.getColor(R.color.color_d4d))
                .height(1f).lastHave(true)
        )
        requireView().findViewById<RecyclerView>(R.id.userRv).adapter = userAdapter
        // The order of this list fixes the positions the click listener checks. Index 0 is the
        // version row and index 1 is the orders row, so reordering or inserting rows changes which
        // action runs.
        userAdapter.setList(
            mutableListOf(
                UserFunBean(
                    R.drawable.ic_version_code,
                    "版本号",
                    "V ${getAppVersionName(App.mInstance)}"
                ),
                UserFunBean(R.drawable.ic_order, "我的订单","",true)
            )
        )

        userAdapter.setOnItemClickListener { _, _, position ->
            if (App.userType==-1){
                return@setOnItemClickListener
            }
            if (position == 0) {
                showLoadingView()
                // Sends the user type and platform type as body parts. The result arrives through
                // the LiveData observed in observe(), not as a return value here.
                versionViewModel.getVersionInfo(
                    mutableMapOf(
                        "app_user_type" to "10".createBodyPart(),
                        "platform_type" to "1".createBodyPart()
                    )
                )
            }
            if (position == 1) {
                start(this, UserOrderActivity::class.java)
            }
        }
    }

    override fun onClick(v: View?) {
        // A null view or an unknown id falls through with no action. The two protocol entries
        // differ only in the url and title passed to WebViewActivity.
        when (v?.id) {
            R.id.tvUserServerProtocol -> {
                start(
                    this,
                    WebViewActivity::class.java,
                    mapOf(
                        "url" to "https://rider-web.example/protocol/software.html",
                        "title" to "服务协议"
                    )
                )
            }
            R.id.tvUserPrivacyProtocol -> {
                start(
                    this,
                    WebViewActivity::class.java,
                    mapOf(
                        "url" to "https://rider-web.example/protocol/privacy.html",
                        "title" to "隐私政策"
                    )
                )
            }
            R.id.ivSetting -> {
                // logoutDialog is assigned by initDialog at the end of onViewCreated, so the icon
                // must not be clicked before then.
                logoutDialog.show()
            }
        }
    }

    private fun initDialog() {
        // Needs an attached activity, because activity!! throws if the fragment is detached.
        logoutDialog = activity!!.createDialog(R.layout.logout_dialog_layout)
        logoutDialog.apply {
            findViewById<TextView>(R.id.tvLogoutDialogCancel).setOnClickListener(object :
                View.OnClickListener {
                override fun onClick(v: View?) {
                    dismiss()
                }
            })
            findViewById<TextView>(R.id.tvLogoutDialogSure).setOnClickListener(object :
                View.OnClickListener {
                override fun onClick(v: View?) {
                    // The dialog is dismissed before the login state is cleared and LoginActivity
                    // is started. MainActivity is finished last, so the login screen is not left
                    // over the old main screen.
                    dismiss()
                    clearLoginState()
                    start(this@UserFragment, LoginActivity::class.java)
                    ActivityManage.finish(MainActivity::class.java)
                }
            })
        }
    }
}
