/*
 * Login screen that sends a DingTalk authorization request and receives the resulting auth code as
 * an EventBus NotifyLogin event. It exchanges that code for a token and then user info through
 * UserViewModel before opening MainActivity. LiveData observers drive the chain: a loginBean value
 * triggers getUserInfo, and a userInfoBean value closes this screen. Separately, contacts load
 * through ContactViewModel, are cached as JSON in preferences, and are shown in a bottom dialog
 * whose rows open the dialer once call permission is granted. The password button opens
 * LoginPwdActivity.
 */
package com.dy.rider.ui.activity

import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.dingtalk.share.ddsharemodule.DDShareApiFactory
import com.android.dingtalk.share.ddsharemodule.IDDShareApi
import com.android.dingtalk.share.ddsharemodule.message.SendAuth
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.dy.rider.App
import com.dy.rider.R
import com.dy.rider.adapter.ContactAdapter
import com.dy.rider.base.BaseVMActivity
import com.dy.rider.bean.ContactBeanItem
import com.dy.rider.eventbus.NotifyLogin
import com.dy.rider.utils.ActivityManage
import com.dy.rider.utils.PermissionListener
import com.dy.rider.utils.PreferencesUtil
import com.dy.rider.utils.createDialog
import com.dy.rider.utils.rePermissions
import com.dy.rider.utils.start
import com.dy.rider.utils.toast
import com.dy.rider.viewModel.ContactViewModel
import com.dy.rider.viewModel.UserViewModel
import com.google.gson.Gson
import com.gyf.immersionbar.ImmersionBar
import com.orhanobut.logger.Logger

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class LoginActivity : BaseVMActivity(), View.OnClickListener {

    private lateinit var userViewModel: UserViewModel
    /**
     * Nullable so onDestroy can drop it; every use goes through a safe call.
     */
    private var contactViewModel: ContactViewModel? = null
    private lateinit var iddShareApi: IDDShareApi
    override fun getLayout(): Int =
        R.layout.activity_login

    private var contactDialog: Dialog? = null
    private var contactAdapter: ContactAdapter? = null
    private var rvContact: RecyclerView? = null
    /**
     * Holds the latest list from contactBean. Row clicks index into it by adapter position, so it
     * must stay the same list handed to the adapter.
     */
    private var contacts: ArrayList<ContactBeanItem>? = null
    /**
     * 钉钉开放平台，应用的唯一标识
     */
    private val AppId = "YOUR_DINGTALK_APP_ID"
    /**
     * Created once in initView and reused for every send; scope and state are reassigned before
     * each request.
     */
    private lateinit var req: SendAuth.Req


    override fun initView() {
        ImmersionBar.with(this).statusBarColor(R.color.color_f4f).init()

        contactViewModel = createViewModel<ContactViewModel>()

        userViewModel = createViewModel<UserViewModel>()

        // Must run before any click, because onClick reads isDDAppInstalled and ddSupportAPI from
        // this object.
        iddShareApi = DDShareApiFactory.createDDShareApi(this, AppId, false)
        req = SendAuth.Req()

        findViewById<LinearLayout>(R.id.llDdLogin).setOnClickListener(this)
        findViewById<TextView>(R.id.tvDdLogin).setOnClickListener(this)
        findViewById<TextView>(R.id.tvPwdLogin).setOnClickListener(this)
        // Without this registration onEvent never receives the auth code; onDestroy unregisters
        // it.
        EventBus.getDefault().register(this@LoginActivity)
        // First link of the chain: a token from login() immediately triggers the user-info
        // request.
        userViewModel.loginBean.observe(this@LoginActivity, Observer {
            userViewModel.getUserInfo(it.token.createBodyPart())
        })
        userViewModel.userInfoBean.observe(this@LoginActivity, Observer {
            hideLoadingView()
            start(MainActivity::class.java)
            ActivityManage.finish(LoginActivity::class.java)
        })
        // The request starts before the observer below is attached; LiveData still delivers a
        // value already set once the observer becomes active.
        contactViewModel?.getContact()
        contactViewModel?.contactBean?.observe(this@LoginActivity, Observer {
            Logger.d("login ===== ${it.size}")
            contactAdapter?.setList(it)
            contacts = it
            PreferencesUtil.putValue("contact", Gson().toJson(it))
        })
        initContactAdapter()
        findViewById<TextView>(R.id.tvLoginIssue).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // The dialog opens only when at least one contact arrived; a null or empty list
                // shows a toast instead.
                if (contacts != null && contacts?.size != 0) {
                    contactDialog?.show()
                } else {
                    toast("暂无联系人信息！")
                }
            }
        })
    }

    private fun initContactAdapter() {
        // The dialog and its list are built once, and later taps reshow this same instance.
        contactDialog = createDialog(this, R.layout.contact_dialog_layout, 1.0, Gravity.BOTTOM)
        rvContact = contactDialog?.findViewById(R.id.rvContact)
        contactAdapter = ContactAdapter(App.mInstance, R.layout.contact_item_layout)
        rvContact?.layoutManager = LinearLayoutManager(App.mInstance)
        rvContact?.addItemDecoration(DividerItemDecoration(App.mInstance, DividerItemDecoration.VERTICAL))
        rvContact?.adapter = contactAdapter
        contactAdapter?.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // Dialing and dismissing happen only inside onSuccess, so nothing happens unless
                // call permission is granted.
                rePermissions(this@LoginActivity, arrayOf(arrayOf(android.Manifest.permission.CALL_PHONE)),
                    object : PermissionListener {
                        override fun onSuccess() {
                            val intent=Intent(Intent.ACTION_DIAL)
                            // The adapter position indexes contacts directly. For example, tapping
                            // the third row dials contacts[2].mobile.
                            intent.data=Uri.parse("tel:${contacts?.get(position)?.mobile}")
                            startActivity(intent)
                            contactDialog?.dismiss()
                        }
                    })
            }

        })
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this@LoginActivity)
        contactViewModel = null
        contactAdapter = null
        contactDialog = null
        contacts?.clear()
        this.contacts = null
        super.onDestroy()
    }

    /**
     * Delivered on the main thread because the handler shows a loading view.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(notifyLogin: NotifyLogin) {
        // The loading view stays up until the userInfoBean observer hides it.
        showLoadingView()
        Logger.d("钉钉授权码 === ***")
        userViewModel.login(notifyLogin.authCode.createBodyPart())
    }

    override fun onClick(p0: View?) {
        when (p0?.id) {
            R.id.llDdLogin, R.id.tvDdLogin -> {
                if (!iddShareApi.isDDAppInstalled) {
                    toast("请您先安装钉钉")
                    return
                }
                req.scope = "sns_login"
                req.state = "login"
                // Aborts when the request needs a newer API level than the installed app reports.
                if(req.supportVersion>iddShareApi.ddSupportAPI){
                    toast("钉钉版本过低，不支持登录授权")
                    return
                }
                iddShareApi?.sendReq(req)
            }
            R.id.tvPwdLogin -> start(LoginPwdActivity::class.java)
        }
    }

}
