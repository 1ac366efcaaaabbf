/*
 * Hosts the rider's two main tabs and keeps location tracking running while the app is open.
 * initView shows the work tab, points the launch intent at the location service, and then
 * initLocation starts three things: the location client, the service and a version check. Each
 * location fix overwrites the shared coordinates and address in Constant. Online and offline
 * events from the bus start or stop the client. Back sends the user to the home screen instead of
 * closing the activity, so tracking goes on.
 */
package com.dy.rider.ui.activity

import android.content.Intent
import android.os.Build
import android.view.KeyEvent
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import com.baidu.location.BDAbstractLocationListener
import com.baidu.location.BDLocation
import com.baidu.location.LocationClient
import com.baidu.location.LocationClientOption
import com.dy.rider.App
import com.dy.rider.R
import com.dy.rider.base.BaseVMActivity
import com.dy.rider.eventbus.StatusChange
import com.dy.rider.eventbus.ONLINE
import com.dy.rider.http.Constant
import com.dy.rider.service.LocationForegroundService
import com.dy.rider.ui.fragment.UserFragment
import com.dy.rider.ui.fragment.WorkFragment
import com.dy.rider.utils.DownloadApkUtil
import com.dy.rider.utils.getAppVersionCode
import com.dy.rider.viewModel.VersionViewModel
import com.jeremyliao.liveeventbus.LiveEventBus
import com.orhanobut.logger.Logger
import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : BaseVMActivity(), View.OnClickListener {

    // Both tabs are kept for the activity's lifetime. Switching tabs only shows or hides them.
    // After a rotation the tabs the fragment manager restored are used.
    private val workFrg by lazy {
        fragmentManager.fragments.filterIsInstance<WorkFragment>().firstOrNull() ?: WorkFragment.mInstance
    }
    private val userFrg by lazy {
        fragmentManager.fragments.filterIsInstance<UserFragment>().firstOrNull() ?: UserFragment.mInstance
    }

    private val fragmentManager: FragmentManager = supportFragmentManager

    // Created in initLocation. The ONLINE observer and onDestroy both use it, so initLocation must
    // run before either of them.
    private lateinit var mLocationClient: LocationClient
    private lateinit var mOption: LocationClientOption

    private lateinit var mIntent: Intent

    override fun getLayout() = R.layout.activity_main

    private lateinit var versionViewModel: VersionViewModel

    override fun initView() {

        // Must exist before initLocation runs, because initLocation sends the version request
        // through it.
        versionViewModel = createViewModel<VersionViewModel>()

        llUser.setOnClickListener(this)
        llWork.setOnClickListener(this)

        // Work is the starting tab. hideFragment leaves the user tab alone unless the fragment
        // manager already restored it.
        loadFragment(workFrg)
        hideFragment(userFrg)

        mIntent = intent
        // mIntent is the activity's own intent object, so this retargets that same intent at the
        // service. startForegroundService(intent) in initLocation then sends it.
        mIntent.setClass(App.mInstance, LocationForegroundService::class.java)

        initLocation()

        // An online event starts location updates and an offline event stops them. Any other
        // StatusChange value is ignored.
        LiveEventBus.get(ONLINE, StatusChange::class.java).observe(this, Observer {
            if (it is StatusChange.upLine) {
                mLocationClient.start()
            } else if (it is StatusChange.offLine) {
                mLocationClient.stop()
            }
        })
    }

    private fun initLocation() {
        mOption = LocationClientOption()
        mLocationClient = LocationClient(App.mInstance)
        mOption.locationMode = LocationClientOption.LocationMode.Hight_Accuracy
        mOption.coorType = "bd09ll"
        // Asks for a fix every 1500 ms. Address lookup is turned on so that city, district and
        // street are filled in.
        mOption.scanSpan = 1500
        mOption.isOpenGps = true;
        mOption.setIsNeedAddress(true);
        mLocationClient.locOption = mOption
        mLocationClient.registerLocationListener(object : BDAbstractLocationListener() {
            override fun onReceiveLocation(p0: BDLocation?) {
                val lat = p0?.latitude
                val lng = p0?.longitude
                Logger.d("mLocationClient -> $lat ===== $lng")
                Logger.d("mLocationClient -> ${p0?.city} - ${p0?.district} - ${p0?.street}")
                // When p0 is null these become the text "null", and the address becomes
                // "nullnullnull".
                Constant.user_lat = lat.toString()
                Constant.user_lng = lng.toString()
                Constant.cur_address = "${p0?.city}${p0?.district}${p0?.street}"
            }
        })
        mLocationClient.start()


        // 8.0 及以上开启前台服务 必须调用 startForegroundService 不然报错
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intent)
        } else {
            startService(intent)
        }



        // Both values go as multipart body parts. The reply arrives through the vInfo observer
        // below.
        versionViewModel.getVInfo(
            mutableMapOf(
                "app_user_type" to createBodyPart("10"),
                "platform_type" to createBodyPart("1")
            )
        )

        versionViewModel.vInfo.observe(this, Observer {
            // The download dialog for it.url appears only when the server's version code is higher
            // than the installed one, for example 12 against 11.
            if (it.version_code.toLong() > getAppVersionCode(App.mInstance)) {
                DownloadApkUtil.showDialog(this, App.mInstance, it.url)
            }
        })
    }

    // A fragment that is already added is only shown. Otherwise it is added to fgContainer with
    // its lifecycle capped at RESUMED.
    private fun loadFragment(fragment: Fragment) {
        if (fragment.isAdded) {
            fragmentManager.beginTransaction()
                    .show(fragment)
                    .commit();
        } else {
            fragmentManager.beginTransaction()
                    .add(R.id.fgContainer, fragment)
                    .setMaxLifecycle(fragment, Lifecycle.State.RESUMED)
                    .commit()
        }
    }

    private fun hideFragment(fragment: Fragment) {
        // A fragment not added yet is left alone, or it would stay hidden once added.
        if (!fragment.isAdded) return
        fragmentManager.beginTransaction()
                .hide(fragment)
                .commit();
    }

    override fun onClick(p0: View?) {

        // Each tab shows its own fragment, hides the other one and recolors the bar. Clicks on any
        // other view do nothing.
        when (p0?.id) {
            R.id.llWork -> {
                loadFragment(workFrg)
                hideFragment(userFrg)
                setColor(true)
            }

            R.id.llUser -> {
                loadFragment(userFrg)
                hideFragment(workFrg)
                setColor()
            }
        }
    }

    // The default false marks the user tab as selected, and true marks the work tab. The selected
    // label takes color_ff6 and the other takes color_163.
    private fun setColor(workSelected: Boolean = false) {
        if (workSelected) {
            ivWork.setImageResource(R.drawable.ic_work_selected)
            tvWork.setTextColor(resources.getColor(R.color.color_ff6))

            ivBtUser.setImageResource(R.drawable.ic_user_unselect)
            tvUser.setTextColor(resources.getColor(R.color.color_163))
        } else {
            ivWork.setImageResource(R.drawable.ic_work_unselect)
            tvWork.setTextColor(resources.getColor(R.color.color_163))

            ivBtUser.setImageResource(R.drawable.ic_user_selected)
            tvUser.setTextColor(resources.getColor(R.color.color_ff6))
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back opens the home screen and consumes the key, so the activity is not finished and the
        // location client keeps running. Other keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            val launcherIntent = Intent(Intent.ACTION_MAIN)
            launcherIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            launcherIntent.addCategory(Intent.CATEGORY_HOME)
            startActivity(launcherIntent)
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops location updates from the client created in initLocation.
        mLocationClient.stop()
    }

    private var lastTime: Long = 0
}
