/*
 * Drives a rider's order detail screen: initView requests the order through OrderViewModel, and
 * each bean it emits is stored in orderDetailBean and drawn by setView, which also picks the main
 * action label from flow_driver_type. Pickup and delivery steps go through dialogs built once in
 * initView. Their results come back through LiveData observers or onError, which then reload the
 * order, finish the screen, or switch the auth-code dialog between its success and failure panes.
 * The isCode flag is the shared state that tells onError whether a failure belongs to a
 * pickup-code check. A string posted on the VER_IDCARD_DETAIL bus opens the ID-number dialog, and
 * the map and contact dialogs use lists gathered in initView.
 */
package com.dy.rider.ui.activity

import android.app.Dialog
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.baidu.mapapi.model.LatLng
import com.baidu.mapapi.search.route.BikingRoutePlanOption
import com.baidu.mapapi.search.route.BikingRouteResult
import com.baidu.mapapi.search.route.DrivingRouteResult
import com.baidu.mapapi.search.route.IndoorRouteResult
import com.baidu.mapapi.search.route.MassTransitRouteResult
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener
import com.baidu.mapapi.search.route.PlanNode
import com.baidu.mapapi.search.route.RoutePlanSearch
import com.baidu.mapapi.search.route.TransitRouteResult
import com.baidu.mapapi.search.route.WalkingRouteResult
import com.dy.rider.App
import com.dy.rider.R
import com.dy.rider.adapter.ContactAdapter
import com.dy.rider.adapter.MapItemAdapter
import com.dy.rider.adapter.OrderDetailImgAdapter
import com.dy.rider.base.BaseVMActivity
import com.dy.rider.bean.ContactBean
import com.dy.rider.bean.ContactBeanItem
import com.dy.rider.bean.OrderDetailBean
import com.dy.rider.eventbus.Bus
import com.dy.rider.eventbus.VER_IDCARD_DETAIL
import com.dy.rider.http.Constant
import com.dy.rider.utils.ActivityManage
import com.dy.rider.utils.ExternalMapAppUtil
import com.dy.rider.utils.PreferencesUtil
import com.dy.rider.utils.calcTimeDiff
import com.dy.rider.utils.createCancelConfirmDlg
import com.dy.rider.utils.createDialog
import com.dy.rider.utils.createViewDialog
import com.dy.rider.utils.toast
import com.dy.rider.viewModel.ContactViewModel
import com.dy.rider.viewModel.DeliveryViewModel
import com.dy.rider.viewModel.OrderViewModel
import com.dy.rider.viewModel.WorksViewModel
import com.dy.rider.widget.PasswordView
import com.dy.rider.widget.edit.OnInputListener
import com.dy.rider.widget.edit.SplitEditTextView
import com.google.gson.Gson
import com.orhanobut.logger.Logger
import kotlinx.android.synthetic.main.activity_order_detail.*
import kotlinx.android.synthetic.main.activity_order_detail.view.*
import java.text.DecimalFormat

/**
 * Order detail screen for a rider. It loads the order, shows its addresses, people and vehicle,
 * and walks it through pickup (status checks, and an ID card match that opens the cargo screen)
 * and delivery (a plain confirm dialog or a pickup code). It can also open an external map app for
 * navigation and dial a support contact.
 */
class OrderDetailActivity : BaseVMActivity(), View.OnClickListener {
    /**
     * Assigned only by the detail observer in initView; setView, toMap, the warning dialog, the
     * code dialog and the goodsStatus observer all read it.
     */
    lateinit var orderDetailBean: OrderDetailBean
    private lateinit var orderViewModel: OrderViewModel
    lateinit var worksViewModel: WorksViewModel
    private lateinit var contactViewModel: ContactViewModel
    private lateinit var deliveryViewModel: DeliveryViewModel
    /**
     * Read from the "orderId" intent extra with !!, so starting this screen without that extra
     * throws in initView.
     */
    lateinit var orderId: String
    private var eName = ""
    private var sName = ""
    /**
     * Start and end coordinates for the external map hand-off, written by toMap just before it
     * launches the app; for type 1 they hold converted values.
     */
    private var sLat = 0.0
    private var sLng = 0.0
    private var eLat = 0.0
    private var eLng = 0.0
    /**
     * Distances from the "startDistance" and "endDistance" intent extras, 0.0 when absent; setView
     * shows these, not values from the loaded order.
     */
    private var sDistance = 0.0
    private var eDistance = 0.0
    private var isStart = true
    /**
     * True only while a pickup-code request is in flight, so onError can send that failure to the
     * auth-code dialog instead of the empty view.
     */
    private var isCode = false
    private lateinit var orderDetailImgAdapter: OrderDetailImgAdapter
    private lateinit var mPlanSearch: RoutePlanSearch
    /**
     * Labels of the installed map apps; null makes the navigate row show a toast instead of the
     * dialog.
     */
    private var maps: MutableList<String>? = null
    private lateinit var mapDialog: Dialog
    lateinit var contactDialog: Dialog
    lateinit var cancelReasonDialog: Dialog
    var warnDialog: Dialog? = null
    private lateinit var mapRv: RecyclerView
    private lateinit var rvContact: RecyclerView
    private lateinit var mapAdapter: MapItemAdapter
    private lateinit var contactAdapter: ContactAdapter
    /**
     * Support contacts, first from the "contact" preference cache and then replaced by any server
     * response.
     */
    var contacts: ArrayList<ContactBeanItem>? = null
    private lateinit var authCodeDialog: Dialog
    private lateinit var passwordView: PasswordView
    lateinit var pwdDialog: Dialog
    private lateinit var llAuthCodeYes: LinearLayout
    private lateinit var llAuthCodeWrong: LinearLayout
    lateinit var tvIdCardSure: TextView
    private lateinit var shipmentsDialog: Dialog
    private lateinit var idCardNo: SplitEditTextView
    /**
     * resultIdCard holds the string delivered on VER_IDCARD_DETAIL, and idCard holds the last
     * complete input from the ID-number field. Both are public, and the confirm listener receives
     * this activity.
     */
    var resultIdCard = ""
    var idCard = ""


    override fun initView() {
        orderViewModel = createViewModel()
        worksViewModel = createViewModel()
        contactViewModel = createViewModel()
        deliveryViewModel = createViewModel()
        orderId = intent.getStringExtra("orderId")!!
        sDistance = intent.getDoubleExtra("startDistance", 0.0)
        eDistance = intent.getDoubleExtra("endDistance", 0.0)
        Logger.d("OrderDetailActivity -> user_lat ==== ${Constant.user_lat}")
        // The first load uses type 0, so the full-screen overlay covers the content until the
        // observer below receives the order.
        getData(0)

        // Every detail response, first load or refresh, hides the overlay and redraws the whole
        // screen from the new bean.
        orderViewModel.orderDetailBean.observe(this, {
            orderDetailBean = it
            clDetailLoading.visibility = View.GONE
            setView()
        })

        ivDetailBack.setOnClickListener(this)
        // The navigation row sits inside the scroll view's first child, so it is looked up through
        // ns.getChildAt(0) like the other detail fields.
        ns.getChildAt(0).llDetailNav.setOnClickListener(this)
        llDetailIssue.setOnClickListener(this)
        tvDetailCancel.setOnClickListener(this)

        // onClick has no branch for this button's id, so its action goes through
        // SingleClickListener, which receives this activity.
        tvOrderDetailType.setOnClickListener(SingleClickListener(tvOrderDetailType, 500, this))

        mapDialog = createDialog(this, R.layout.map_dialog_layout, 1.0, Gravity.BOTTOM)
        mapRv = mapDialog.findViewById<RecyclerView>(R.id.mapDialogRv)
        mapAdapter = MapItemAdapter(this, R.layout.map_dialog_item)
        mapRv.layoutManager = LinearLayoutManager(this)
        mapRv.addItemDecoration(DividerItemDecoration(App.mInstance, DividerItemDecoration.VERTICAL))
        mapRv.adapter = mapAdapter
        maps = ExternalMapAppUtil.getMapApps(this)
        // The same list backs the adapter and the click handler below, so a tapped position
        // indexes straight into it.
        mapAdapter.setList(maps)
        mapAdapter.setOnItemClickListener { _, _, position ->
            val mapPos = if (maps!![position].contains("高德")) 1 else 2
            toMap(mapPos)
        }

        contactDialog = createDialog(this, R.layout.contact_dialog_layout, 1.0, Gravity.BOTTOM)
        rvContact = contactDialog.findViewById<RecyclerView>(R.id.rvContact)
        contactAdapter = ContactAdapter(App.mInstance, R.layout.contact_item_layout)
        rvContact.layoutManager = LinearLayoutManager(App.mInstance)
        rvContact.addItemDecoration(DividerItemDecoration(App.mInstance, DividerItemDecoration.VERTICAL))
        rvContact.adapter = contactAdapter

        // Answer 0 only closes the dialog. Answer 1 shows the loading view and asks the server to
        // check delivery for the loaded order; the goodsStatus observer handles the reply.
        warnDialog = createCancelConfirmDlg(this, R.layout.warn_dialog_layout) {
            if (it == 0) {
                warnDialog?.dismiss()
            } else if (it == 1) {
                showLoadingView()
                worksViewModel.orderCheckDelivery(createBodyPart(orderDetailBean.id))
                warnDialog?.dismiss()
            }
        }

        worksViewModel.goodsStatus.observe(this, {
            toast(this, it.msg)
            hideLoadingView()
            // Flow type "4" ends the screen after the toast. Any other type reloads with
            // getData(1), which keeps the overlay hidden, so the refresh happens under the current
            // content.
            if (orderDetailBean.flow_driver_type == "4") {
                finish()
            } else {
                getData(1)
            }
        })

        // A successful code check opens the auth-code dialog on its success pane; closing it then
        // finishes the activity through the dismiss listener set in initAuthCodeDialog.
        deliveryViewModel.codeStatus.observe(this, {
            hideLoadingView()
            llAuthCodeYes.visibility = View.VISIBLE
            llAuthCodeWrong.visibility = View.GONE
            authCodeDialog.show()
            isCode = false
        })

        // Cached contacts are used when present; only a null or empty cache triggers a server
        // request.
        contacts = Gson().fromJson(PreferencesUtil.getValue("contact", ""), ContactBean::class.java)
        if (contacts == null || contacts!!.size == 0) {
            contactViewModel.getContact()
        } else {
            contactAdapter.setList(contacts)
        }

        contactViewModel.contactBean.observe(this, {
            contacts = it
            contactAdapter.setList(contacts)
        })

        contactAdapter.setOnItemClickListener(ContactItemClickListener(this))

        initReasonDialog()

        initAuthCodeDialog()

        initPassWordDialog()

        initShipmentsDialog()

        // The string sent with this event is kept for the ID-number check and opens the dialog
        // where the rider types the number.
        Bus.observe<String>(VER_IDCARD_DETAIL, this) {
            hideLoadingView()
            resultIdCard = it
            shipmentsDialog.show()
        }

    }

    private fun getData(type: Int) {
        // Type 0 shows the overlay and any other value hides it, as with getData(1) after a
        // delivery check.
        clDetailLoading.visibility = if (type == 0) View.VISIBLE else View.GONE
        val params = mutableMapOf(
            "order_id" to createBodyPart(orderId),
            "driver_id" to createBodyPart(App.userInfoBean?.id!!),
            "user_lat" to createBodyPart(Constant.user_lat),
            "user_lng" to createBodyPart(Constant.user_lng)
        )
        orderViewModel.getOrderDetail(params)
    }

    /**
     * One dialog with two panes: codeStatus shows llAuthCodeYes and onError shows llAuthCodeWrong.
     * Both close controls only dismiss it, while the retry text swaps it for the pickup-code
     * dialog.
     */
    private fun initAuthCodeDialog() {
        authCodeDialog = createDialog(this, R.layout.dialog_auth_code_layout, cancelable = false)
        llAuthCodeYes = authCodeDialog.findViewById(R.id.llAuthCodeYes)
        authCodeDialog.findViewById<ImageView>(R.id.ivAuthCodeClose).setOnClickListener(DismissDialogClickListener(authCodeDialog))
        llAuthCodeWrong = authCodeDialog.findViewById(R.id.llAuthCodeWrong)
        authCodeDialog.findViewById<TextView>(R.id.tvAuthCodeClose).setOnClickListener(DismissDialogClickListener(authCodeDialog))
        authCodeDialog.findViewById<TextView>(R.id.tvAuthCodeAgain).setOnClickListener {
            authCodeDialog.dismiss()
            pwdDialog.show()
        }
        authCodeDialog.setOnDismissListener {
            // The activity finishes on dismiss only when the success pane was showing; closing the
            // failure pane leaves the screen open.
            if (llAuthCodeYes.visibility == View.VISIBLE) {
                finish()
            }
        }
    }

    /**
     * Builds the pickup-code flow: the password view collects the code, confirm sends it with the
     * order id, and isCode marks the request for onError.
     */
    private fun initPassWordDialog() {
        passwordView = OrderDetailPasswordView(App.mInstance)
        pwdDialog = createViewDialog(this, passwordView)
        passwordView.setOptionEventClick(object : PasswordView.OptionEventClick {
            override fun onSureEventClick(text: String) {
                // Fewer than four characters are refused. For example, "123" only shows a toast,
                // while "1234" is sent.
                if (text.isEmpty() || text.length < 4) {
                    toast(this@OrderDetailActivity, "请输入正确的取货码~")
                } else {
                    isCode = true
                    showLoadingView()
                    pwdDialog.dismiss()
                    // The typed code is sent under the key payment_log_id. Success comes back
                    // through codeStatus, and a failure is caught by the isCode check in onError.
                    deliveryViewModel.orderCheckDeliveryByCode(mutableMapOf(
                        "order_id" to createBodyPart(orderDetailBean.id),
                        "payment_log_id" to createBodyPart(text)
                    ))
                }
            }

            override fun onCloseEventClick() {
                isCode = false
                pwdDialog.dismiss()
            }
        })
        // The input is cleared on every dismiss, so a retry from the auth-code dialog starts with
        // an empty field.
        pwdDialog.setOnDismissListener {
            passwordView.clear()
        }
    }


    private fun initPlanRouter() {
        mPlanSearch = RoutePlanSearch.newInstance()
        mPlanSearch.setOnGetRoutePlanResultListener(object : OnGetRoutePlanResultListener {

            override fun onGetWalkingRouteResult(p0: WalkingRouteResult?) {

            }

            override fun onGetTransitRouteResult(p0: TransitRouteResult?) {

            }

            override fun onGetMassTransitRouteResult(p0: MassTransitRouteResult?) {

            }

            override fun onGetDrivingRouteResult(p0: DrivingRouteResult?) {

            }

            override fun onGetIndoorRouteResult(p0: IndoorRouteResult?) {

            }

            override fun onGetBikingRouteResult(bikingRouteResult: BikingRouteResult) {
                val distance = DecimalFormat("0.0").format(if (bikingRouteResult.routeLines == null) 0.0 else bikingRouteResult.routeLines[0].distance / 1000.0).toDouble()
                if (isStart) {
                    isStart = !isStart
                    orderDetailBean.startDistance = distance.toString()
                    mPlanSearch.bikingSearch(
                            BikingRoutePlanOption().from(
                                    PlanNode.withLocation(
                                            LatLng(
                                                    Constant.user_lat.toDouble(),
                                                    Constant.user_lng.toDouble()
                                            )
                                    )
                            ).to(
                                    PlanNode.withLocation(
                                            LatLng(
                                                    orderDetailBean.end_address_lat.toDouble(),
                                                    orderDetailBean.end_address_lng.toDouble()
                                            )
                                    )
                            ).ridingType(1)
                    )
                } else {
                    orderDetailBean.endDistance = distance.toString()
                    clDetailLoading.visibility = View.GONE
                    setView()
                }
            }
        })
    }

    override fun onError(e: Throwable) {
        super.onError(e)
        hideLoadingView()
        // At this point only a pending pickup-code request has set isCode, so its failure reopens
        // the auth-code dialog on the wrong pane and clears the flag. Any other failure swaps the
        // detail for the empty view and hides the bottom actions and the overlay.
        if (isCode) {
            llAuthCodeYes.visibility = View.GONE
            llAuthCodeWrong.visibility = View.VISIBLE
            authCodeDialog.show()
            isCode = false
        } else {
            emptyView.visibility = View.VISIBLE
            ns.visibility = View.GONE
            llBottomOption.visibility = View.GONE
            clDetailLoading.visibility = View.GONE
        }
    }

    private fun setView() {
        // Cancel stays visible only when calcTimeDiff of accept_time is at most 5 and the flow
        // type is not "4". For example, 3 with type "2" keeps it, but 3 with "4", or 6 with any
        // type, hides it. Nothing here sets it back to visible, so a refresh cannot restore it.
        if (calcTimeDiff(orderDetailBean.accept_time) <= 5) {
            if (orderDetailBean.flow_driver_type == "4") {
                tvDetailCancel.visibility = View.GONE
            }
        } else {
            tvDetailCancel.visibility = View.GONE
        }

        //  商品图片
        if (orderDetailBean.goods_img != null) {
            // Images are optional. A new adapter is built on each render that has images, so a
            // refresh replaces the list instead of adding to it.
            llOrderDetailGoodsImg.visibility = View.VISIBLE
            initImgAdapter()
            orderDetailImgAdapter.setList(orderDetailBean.goods_img)
        }

        llBottomOption.visibility = View.VISIBLE

        ns.getChildAt(0).orderDetailStartAddress.text = orderDetailBean.start_address
        ns.getChildAt(0).orderDetailStartDistance.text =
            "距您 ${DecimalFormat("0.#").format(sDistance)} km"

        ns.getChildAt(0).orderDetailFjr.text = orderDetailBean.passenger_name
        ns.getChildAt(0).orderDetailMobile.text = orderDetailBean.passenger_mobile
        ns.getChildAt(0).orderDetailIdCard.text = orderDetailBean.id_card

        ns.getChildAt(0).orderDetailEndAddress.text = orderDetailBean.end_address
        ns.getChildAt(0).orderDetailEndDistance.text =
            "配送距离 ${DecimalFormat("0.#").format(eDistance)} km"

        ns.getChildAt(0).orderDetailGoods.text = orderDetailBean.order_name
        ns.getChildAt(0).orderDetailRemark.text = orderDetailBean.remark

        ns.getChildAt(0).orderDetailNO.text = orderDetailBean.order_no
        ns.getChildAt(0).orderDetailTime.text = orderDetailBean.accept_time

        ns.getChildAt(0).tvOrderDetailLineName.text = orderDetailBean.line_name
        ns.getChildAt(0).tvOrderDetailStartTime.text = orderDetailBean.start_time
        ns.getChildAt(0).tvOrderDetailDriver.text = orderDetailBean.driver_name
        ns.getChildAt(0).tvOrderDetailDriverMobile.text = orderDetailBean.driver_mobile
        ns.getChildAt(0).tvOrderDetailCarPlateNum.text = orderDetailBean.car_license_plate_num

        // Types 1 to 3 label the button as go to pickup, arrived and picked up; every other value,
        // including "4", shows confirm receipt.
        tvOrderDetailType.text = when (orderDetailBean.flow_driver_type) {
            "1" -> "去取货"
            "2" -> "已到达"
            "3" -> "已取货"
            else -> "确认收货"
        }

    }

    private fun toMap(type: Int) {
        // The start label is always the current address held in Constant, whichever branch
        // supplies the coordinates.
        sName = Constant.cur_address
        // Type "1" routes from the rider's current position to the pickup address; every other
        // type routes from the pickup address to the delivery address.
        if (orderDetailBean.flow_driver_type == "1") {
            eName = orderDetailBean.start_address
            if (type == 1) {
                // 将自己和商家的地址经纬度转换为高德地图经纬度
                val driverLatLng = ExternalMapAppUtil.bdToGaoDe(Constant.user_lat.toDouble(), Constant.user_lng.toDouble())
                val goodsLatLng = ExternalMapAppUtil.bdToGaoDe(orderDetailBean.start_address_lat.toDouble(), orderDetailBean.start_address_lng.toDouble())
                // The converter's result is read with longitude at index 0 and latitude at index
                // 1.
                sLat = driverLatLng[1]
                sLng = driverLatLng[0]
                eLat = goodsLatLng[1]
                eLng = goodsLatLng[0]
            } else {
                // For map type 2 the coordinates are passed on unconverted.
                sLat = Constant.user_lat.toDouble()
                sLng = Constant.user_lng.toDouble()
                eLat = orderDetailBean.start_address_lat.toDouble()
                eLng = orderDetailBean.start_address_lng.toDouble()
            }
        } else {
            eName = orderDetailBean.end_address
            if (type == 1) {
                // 将商家和客户的地址经纬度转换为高德地图经纬度
                val goodsLatLng = ExternalMapAppUtil.bdToGaoDe(orderDetailBean.start_address_lat.toDouble(), orderDetailBean.start_address_lng.toDouble())
                val userLatLng = ExternalMapAppUtil.bdToGaoDe(orderDetailBean.end_address_lat.toDouble(), orderDetailBean.end_address_lng.toDouble())
                sLat = goodsLatLng[1]
                sLng = goodsLatLng[0]
                eLat = userLatLng[1]
                eLng = userLatLng[0]
            } else {
                sLat = orderDetailBean.start_address_lat.toDouble()
                sLng = orderDetailBean.start_address_lng.toDouble()
                eLat = orderDetailBean.end_address_lat.toDouble()
                eLng = orderDetailBean.end_address_lng.toDouble()
            }
        }
        // Only types 1 and 2 launch an app, with goToGaoDeMap or goToBaiduMap; the map dialog is
        // dismissed in either case.
        if (type == 1) {
            ExternalMapAppUtil.goToGaoDeMap(this, sName, sLat.toString(), sLng.toString(), eName, eLat.toString(), eLng.toString(), "示例应用")
        }
        if (type == 2) {
            ExternalMapAppUtil.goToBaiduMap(this, sName, sLat.toString(), sLng.toString(), eName, eLat.toString(), eLng.toString())
        }
        mapDialog.dismiss()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // Back closes the screen through ActivityManage by class, not through finish().
            R.id.ivDetailBack -> ActivityManage.finish(OrderDetailActivity::class.java)
            R.id.llDetailNav -> {
                // Only a null app list is checked here. In that case the rider gets a toast asking
                // to install an app, and the dialog stays closed.
                if (maps == null) {
                    toast(this, "请您先安装相关app")
                    return
                }
                mapDialog.show()
            }
            R.id.llDetailIssue -> {
                // A null or empty contact list shows a toast instead of an empty dialog.
                if (contacts == null || contacts!!.isEmpty()) {
                    toast(this, "暂时没有客服联系方式哟~~")
                    return
                }
                contactDialog.show()
            }
            R.id.tvDetailCancel -> cancelReasonDialog.show()
        }
    }

    private fun initReasonDialog() {
        cancelReasonDialog = createDialog(this, R.layout.dialog_reason_layout, cancelable = false)
        // The reason is read when confirm is tapped; an empty field is refused with a toast.
        val reason = cancelReasonDialog.findViewById<AppCompatEditText>(R.id.etReason)
        cancelReasonDialog.findViewById<ImageView>(R.id.ivReasonClose).setOnClickListener(DismissDialogClickListener(cancelReasonDialog))
        // The confirm listener receives this activity and the reason field, so reading and sending
        // the reason happen there.
        cancelReasonDialog.findViewById<TextView>(R.id.tvReasonSure).setOnClickListener(CancelReasonClickListener(this, reason))
    }

    private fun initShipmentsDialog() {
        // The dialog opened by the VER_IDCARD_DETAIL event, where the rider types an ID number to
        // compare with the received result.
        shipmentsDialog = createDialog(this, R.layout.dialog_idcard_num_layot)
        tvIdCardSure = shipmentsDialog.findViewById<TextView>(R.id.tvIdCardSure)
        idCardNo = shipmentsDialog.findViewById<SplitEditTextView>(R.id.IdCardNo)
        shipmentsDialog.findViewById<ImageView>(R.id.ivIdCardClose).setOnClickListener(DismissDialogClickListener(shipmentsDialog))
        shipmentsDialog.setOnDismissListener {
            // The field and the number taken from it are reset each time the dialog closes.
            idCardNo.setText("")
            idCard = ""
        }
        idCardNo.setOnInputListener(object : OnInputListener {
            // idCard changes only when the split field reports its input as finished, so a partly
            // typed number leaves the previous value in place.
            override fun onInputFinished(content: String?) {
                idCard = content.toString()
            }
        })
        // 输入的身份证后四位与核验结果一致时进入确认货物信息
        tvIdCardSure.setOnClickListener(ShipmentsConfirmClickListener(shipmentsDialog, this))
    }

    /**
     * Clears and drops the app and contact lists and cancels the warning dialog held by this
     * screen.
     */
    override fun onDestroy() {
        super.onDestroy()
        maps?.clear()
        maps = null
        contacts?.clear()
        contacts = null
        warnDialog?.cancel()
        warnDialog = null
    }

    override fun getLayout() = R.layout.activity_order_detail

    /**
     * Sets up a horizontal list inside the scroll view's first child; setView calls it on each
     * render where the order has images.
     */
    private fun initImgAdapter() {
        orderDetailImgAdapter = OrderDetailImgAdapter(R.layout.adapter_order_detail_img_item_layout)
        ns.getChildAt(0).rvGoodsImg.layoutManager = LinearLayoutManager(App.mInstance, LinearLayoutManager.HORIZONTAL, false)
        ns.getChildAt(0).rvGoodsImg.adapter = orderDetailImgAdapter
    }

}
