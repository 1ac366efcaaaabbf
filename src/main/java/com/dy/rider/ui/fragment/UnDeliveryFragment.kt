/*
 * Shows the rider's undelivered orders in a pull-to-refresh list and handles the buttons on each
 * row. A refresh clears all per-load state and asks WorksViewModel for the list. The list is shown
 * at once, then Baidu biking routes are queried one order at a time, and the rows are rewritten
 * with end distances when the last result arrives. Filter events from LiveEventBus narrow the
 * shown rows into newList and appear as removable chips, while deliverOrders stays the full list.
 * Row buttons open dialogs built once in onViewCreated for external-map navigation, calling a
 * contact and confirming delivery, and view-model observers report the outcomes back.
 */
package com.dy.rider.ui.fragment

import android.Manifest
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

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
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.dy.rider.App
import com.dy.rider.R
import com.dy.rider.adapter.FlexBoxAdapter
import com.dy.rider.adapter.MapItemAdapter
import com.dy.rider.adapter.OrderContactAdapter
import com.dy.rider.adapter.UnDeliveryAdapter
import com.dy.rider.base.BaseVMFragment
import com.dy.rider.bean.OrderBean
import com.dy.rider.bean.OrderContactBeanItem
import com.dy.rider.bean.PNode
import com.dy.rider.eventbus.FilterEvent
import com.dy.rider.eventbus.TabTitle
import com.dy.rider.eventbus.SELECT_FILTER_TWO
import com.dy.rider.eventbus.SELECT_FILTER_TWO_RESET
import com.dy.rider.eventbus.TAB_TITLE
import com.dy.rider.http.Constant
import com.dy.rider.ui.activity.OrderDetailActivity
import com.dy.rider.utils.ExternalMapAppUtil
import com.dy.rider.utils.PermissionListener
import com.dy.rider.utils.createCancelConfirm
import com.dy.rider.utils.createDialog
import com.dy.rider.utils.createViewDialog
import com.dy.rider.utils.rePermissions
import com.dy.rider.utils.start
import com.dy.rider.utils.toast
import com.dy.rider.viewModel.ContactViewModel
import com.dy.rider.viewModel.DeliveryViewModel
import com.dy.rider.viewModel.WorksViewModel
import com.dy.rider.widget.PasswordView
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.jeremyliao.liveeventbus.LiveEventBus

import kotlinx.android.synthetic.main.fragment_new_work_layout.*

import java.text.DecimalFormat

/**
 * The dialogs, adapters and view models are lateinit and set in onViewCreated, so no click or
 * observer path may run before that method finishes.
 */
class UnDeliveryFragment : BaseVMFragment() {
    /**
     * Serves as both the index of the next order to route and the count of biking results received
     * so far; it goes back to 0 when a chain completes or on refresh.
     */
    private var dInt: Int = 0
    /**
     * Time of the last accepted row click, used by the 800 ms guard in initAdapter.
     */
    private var lastClickTime: Long = 0L
    /**
     * Order whose delivery is being confirmed, set by the tvSure button and read by the warn and
     * password dialogs when they send their requests.
     */
    private var tempOrder: OrderBean? = null
    /**
     * Full list from the last load; filters never change it, and the distance chain writes
     * end_distance back into its items by index.
     */
    private var deliverOrders = mutableListOf<OrderBean>()
    private lateinit var optionAdapter: UnDeliveryAdapter
    /**
     * One start/end node pair per order, at the same index as deliverOrders; buildDistanceData
     * fills it and resetList empties it.
     */
    private val eNodeList = mutableListOf<PNode>()
    /**
     * Rounded kilometre distances in the order the route results arrive, which is the order of
     * eNodeList because only one search runs at a time.
     */
    private val eDistances = mutableListOf<Double>()
    private lateinit var warnDialog: Dialog
    private lateinit var contactDialog: Dialog
    private lateinit var navDialog: Dialog
    private lateinit var authCodeDialog: Dialog
    private lateinit var llAuthCodeYes: LinearLayout
    private lateinit var llAuthCodeWrong: LinearLayout
    private lateinit var pwdDialog: Dialog
    private var isFirst: Boolean = true
    private lateinit var mapRv: RecyclerView
    private lateinit var mapAdapter: MapItemAdapter
    private var maps: MutableList<String>? = null
    private lateinit var mPlanSearch: RoutePlanSearch
    /**
     * Index in deliverOrders of the order the last child click's row shows, read by the contact
     * and navigation dialogs.
     */
    private var pos: Int = 0
    private lateinit var confirmSure: TextView
    private lateinit var confirmCancel: TextView
    private lateinit var tvConfirmContent: TextView

    /**
     * Holds the filtered rows built by disposeList, cleared at the start of each filter pass.
     */
    private val newList = mutableListOf<OrderBean>()
    /**
     * Park names from the last filter event; the chip at position 0 clears this whole list.
     */
    private var sParks = mutableListOf<String>()
    private var sTypes = mutableListOf<String>()

    /**
     * Chip texts: park names followed by type labels. It is only assigned when a filter event
     * arrives, so other code checks isInitialized first.
     */
    private lateinit var filterTitles: MutableList<String>
    private lateinit var flexBoxAdapter: FlexBoxAdapter
    private lateinit var worksViewModel: WorksViewModel
    private lateinit var deliveryViewModel: DeliveryViewModel


    /**
     * True only while a code-confirmation request is pending, so onError can tell that failure
     * apart and show the wrong-code pane.
     */
    private var isCode: Boolean = false
    private lateinit var contactViewModel: ContactViewModel
    private var orderContacts: List<OrderContactBeanItem> = mutableListOf()
    private lateinit var orderContactDialog: Dialog
    private lateinit var orderContactAdapter: OrderContactAdapter
    private lateinit var rvContact: RecyclerView
    private lateinit var passwordView: PasswordView

    override fun getLayout(): Int {
        return R.layout.fragment_new_work_layout
    }

    /**
     * View models are created before observe() registers on them, and every dialog is built before
     * any row click can reach it.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        worksViewModel = createViewModel<WorksViewModel>()
        deliveryViewModel = createViewModel<DeliveryViewModel>()
        contactViewModel = createViewModel<ContactViewModel>()
        refreshLayoutWork.setEnableLoadMore(false)
        // A refresh resets the lists and counters first, so the new load and its distance chain
        // start from index 0.
        refreshLayoutWork.setOnRefreshListener {
            resetList()
            getData()
        }
        initAdapter()
        observe()
        initWarnDialog()
        initContactDialog()
        initNavDialog()
        initPassWordDialog()
        initAuthCodeDialog()
        initOrderContactDialog()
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

            // Each result yields one distance and, unless it was the last, triggers the next
            // search, so the searches form a chain. Example: a 2345 m route gives 2.345 km, which
            // DecimalFormat("0.0") turns into "2.3" and then 2.3; a result with no route lines
            // counts as 0.
            override fun onGetBikingRouteResult(p0: BikingRouteResult?) {
                val df = DecimalFormat("0.0")
                val corDis = if (p0!!.routeLines == null) {
                    0
                } else {
                    val routeLine = p0.routeLines[0]
                    routeLine.distance / 1000.0
                }
                val result = df.format(corDis).toDouble()
                // Results that come in once eDistances already matches the order count are
                // dropped, for example after resetList has emptied deliverOrders.
                if (eDistances.size < deliverOrders.size) {
                    eDistances.add(result)
                    dInt += 1
                    // When every order has a distance, values are copied by index into the orders,
                    // the rows are re-set so the distances appear, and the counter is reset for
                    // the next load.
                    if (dInt == deliverOrders.size) {
                        for (index in eDistances.indices) {
                            deliverOrders[index].end_distance = eDistances[index]
                        }
                        optionAdapter.setList(deliverOrders)
                        refreshLayoutWork.finishRefresh()
                        dInt = 0
                    } else {
                        getBDDistance(dInt, deliverOrders.size)
                    }
                }
            }

        })
        initFlexAdapter()
        disposeEvent()
    }

    /**
     * Failures other than the code check only go to the base handler; a failed code check hides
     * loading and shows the auth dialog with its wrong-code pane.
     */
    override fun onError(throwable: Throwable) {
        super.onError(throwable)
        if (isCode) {
            isCode = false
            hideLoadingView()
            llAuthCodeYes.visibility = View.GONE
            llAuthCodeWrong.visibility = View.VISIBLE
            authCodeDialog.show()
        }
    }

    private fun initFlexAdapter() {
        flexBoxAdapter = FlexBoxAdapter(R.layout.filter_item_layout)
        val flexboxLayoutManager = FlexboxLayoutManager(App.mInstance)
        flexboxLayoutManager.flexWrap = FlexWrap.WRAP
        flexboxLayoutManager.flexDirection = FlexDirection.ROW
        flexBoxRv.layoutManager = flexboxLayoutManager
        flexBoxRv.adapter = flexBoxAdapter
        // Removes the tapped chip. Position 0 clears every park filter and position 1 every type
        // filter, while any other position only drops the chip text before filtering again.
        flexBoxAdapter.setOnItemClickListener { adapter, view, position ->
            filterTitles.removeAt(position)
            if (position == 0) {
                sParks.clear()
            }
            if (position == 1) {
                sTypes.clear()
            }
            disposeList(sParks, sTypes)
            flexBoxAdapter.setList(filterTitles)
            // When both lists are empty, disposeList leaves the adapter as it was, so the full
            // list is restored here once the last chip is gone.
            if (filterTitles.size == 0) {
                flexBoxRv.visibility = View.GONE
                optionAdapter.setList(deliverOrders)
            }
        }
    }

    private fun disposeEvent() {
        // Filters before storing the event's lists, then rebuilds the chips as parks followed by
        // types and shows the chip row.
        val eventTwo = LiveEventBus.get(SELECT_FILTER_TWO, FilterEvent::class.java)
        eventTwo.observe(viewLifecycleOwner, {
            disposeList(it.sParks, it.sTypes)
            sParks = it.sParks
            sTypes = it.sTypes
            filterTitles = (it.sParks + it.sTypes).toMutableList()
            flexBoxAdapter.setList(filterTitles)
            flexBoxRv.visibility = View.VISIBLE
        })
        val resetEvent =
            LiveEventBus.get(SELECT_FILTER_TWO_RESET, Boolean::class.javaObjectType)
        // A reset asks the refresh layout to refresh, the same call onResume uses to reload the
        // list.
        resetEvent.observe(viewLifecycleOwner, {
            refreshLayoutWork.autoRefresh()
        })
    }

    /**
     * Rebuilds newList from deliverOrders and shows it. Only one of the three branches runs,
     * chosen by which lists are non-empty; when both are empty nothing is shown.
     */
    private fun disposeList(sParks: MutableList<String>, sTypes: MutableList<String>) {
        newList.clear()
        val newTypes = mutableListOf<String>()
        if (sTypes.size != 0) {
            // Each of the three known type labels maps to type_id codes "1" to "3"; any other
            // label becomes "0", which matches every type.
            for (type in sTypes) {
                when (type) {
                    "接单" -> {
                        newTypes.add("1")
                    }
                    "送单" -> {
                        newTypes.add("2")
                    }
                    "预约单" -> {
                        newTypes.add("3")
                    }
                    else -> {
                        newTypes.add("0")
                    }
                }
            }
        }
        // Parks and type codes are paired by index: the i-th park goes with the i-th code. Park
        // matching is a substring test on car_park_name. Example: park "A" with code "2" keeps
        // orders whose park name contains "A" and whose type_id is "2".
        if (sParks.size != 0 && newTypes.size != 0) {
            for (i in sParks.indices) {
                // Each order is appended once for every entry it matches, so an order that matches
                // two entries appears twice in newList.
                for (j in deliverOrders.indices) {
                    if (newTypes[i] == "0") {
                        if (deliverOrders[j].car_park_name.contains(sParks[i])) {
                            newList.add(deliverOrders[j])
                        }
                    } else {
                        if (deliverOrders[j].car_park_name.contains(sParks[i]) && deliverOrders[j].type_id == newTypes[i]) {
                            newList.add(deliverOrders[j])
                        }
                    }
                }
            }
            optionAdapter.setList(newList)
        }

        // With parks only, an order is kept when its park name contains any selected park.
        if (sParks.size != 0 && newTypes.size == 0) {
            for (i in sParks.indices) {
                for (j in deliverOrders.indices) {
                    if (deliverOrders[j].car_park_name.contains(sParks[i])) {
                        newList.add(deliverOrders[j])
                    }
                }
            }
            optionAdapter.setList(newList)
        }

        // With types only, a "0" code adds every order and other codes keep orders with that
        // type_id.
        if (sParks.size == 0 && newTypes.size != 0) {
            for (i in newTypes.indices) {
                for (j in deliverOrders.indices) {
                    if (newTypes[i] == "0") {
                        newList.add(deliverOrders[j])
                    } else {
                        if (deliverOrders[j].type_id == newTypes[i]) {
                            newList.add(deliverOrders[j])
                        }
                    }
                }
            }
            optionAdapter.setList(newList)
        }
    }

    /**
     * Appends one rider-to-destination node pair per order. It does not clear eNodeList, so it
     * relies on resetList having emptied it so that node i belongs to order i.
     */
    private fun buildDistanceData() {
        for (index in deliverOrders.indices) {
            val node = PNode()
            node.sNode = PlanNode.withLocation(
                LatLng(
                    Constant.user_lat.toDouble(),
                    Constant.user_lng.toDouble()
                )
            )
            node.eNode = PlanNode.withLocation(
                LatLng(
                    deliverOrders[index].end_address_lat.toDouble(),
                    deliverOrders[index].end_address_lng.toDouble()
                )
            )
            eNodeList.add(node)
        }
    }

    // 百度单个里程 方法
    private fun getBDDistance(i: Int, length: Int) {
        if (i < length) {
            mPlanSearch.bikingSearch(
                BikingRoutePlanOption()
                    .from(eNodeList[i].sNode)
                    .to(eNodeList[i].eNode).ridingType(1)
            )
        }
    }

    // 拨号弹窗集成
    private fun initContactDialog() {
        // The confirm button uses the order at pos: it records the number check, requests the
        // contacts, then waits behind the loading view until the orderContactsDel observer shows
        // them. The local views here shadow the fields of the same names, which belong to the warn
        // dialog.
        contactDialog = activity!!.createCancelConfirm(R.layout.warn_dialog_layout)
        val confirmSure = contactDialog.findViewById<TextView>(R.id.tvConfirmSure)
        val confirmCancel = contactDialog.findViewById<TextView>(R.id.tvConfirmCancel)
        val tvConfirmContent = contactDialog.findViewById<TextView>(R.id.tvConfirmContent)
        confirmSure.setOnClickListener {
            contactViewModel.recordDriverCheckMobile(createBodyPart(deliverOrders[pos].order_no))
            contactViewModel.getOrderContactUnDel(createBodyPart(deliverOrders[pos].id))
            contactDialog.dismiss()
            showLoadingView()
        }
        confirmCancel.setOnClickListener {
            contactDialog.dismiss()
        }
        tvConfirmContent.text = "确定联系客户吗？"
    }

    // 提醒弹窗集成
    private fun initWarnDialog() {
        warnDialog = activity!!.createCancelConfirm(R.layout.warn_dialog_layout)
        confirmSure = warnDialog.findViewById(R.id.tvConfirmSure)
        confirmCancel = warnDialog.findViewById(R.id.tvConfirmCancel)
        tvConfirmContent = warnDialog.findViewById(R.id.tvConfirmContent)
        // The dialog stays open behind the loading view until the goodsStatus observer dismisses
        // it and refreshes the list; tempOrder must be set by the tvSure button first.
        confirmSure.setOnClickListener {
            showLoadingView()
            worksViewModel.orderCheckDelivery(createBodyPart(tempOrder?.id!!))
        }
        confirmCancel.setOnClickListener {
            warnDialog.dismiss()
        }
    }

    // 地图弹窗集成
    private fun initNavDialog() {
        navDialog = activity!!.createDialog(R.layout.map_dialog_layout, 1.0, Gravity.BOTTOM)
        mapRv = navDialog.findViewById(R.id.mapDialogRv)
        mapAdapter = MapItemAdapter(App.mInstance, R.layout.map_dialog_item)
        mapRv.layoutManager = LinearLayoutManager(App.mInstance)
        mapRv.addItemDecoration(DividerItemDecoration(App.mInstance, DividerItemDecoration.VERTICAL))
        mapRv.adapter = mapAdapter
        // The list of installed map apps is read once, when the dialog is built, so apps installed
        // later appear only after the fragment is recreated.
        maps = ExternalMapAppUtil.getMapApps(App.mInstance)
        mapAdapter.setList(maps)
        // A label that contains the marker text leads to option 1, the bdToGaoDe path in toMap;
        // any other label leads to option 2.
        mapAdapter.setOnItemClickListener { adapter, view, position ->
            toMap(if (maps!![position].contains("高德")) 1 else 2)
        }
    }

    private fun initPassWordDialog() {
        // Typing the full code triggers nothing; only the sure button submits it.
        passwordView = object : PasswordView(App.mInstance) {
            override fun passwordFull(psw: String) {
            }
        }
        pwdDialog = createViewDialog(activity!!, passwordView)
        passwordView.setOptionEventClick(object : PasswordView.OptionEventClick {
            override fun onSureEventClick(psw: String) {
                // Codes shorter than 4 characters get a toast and keep the dialog open. Otherwise
                // isCode is set before the request, so that a failure reaching onError shows the
                // wrong-code pane.
                if (psw.isNotEmpty() && psw.length >= 4) {
                    isCode = true
                    showLoadingView()
                    pwdDialog.dismiss()
                    deliveryViewModel.orderCheckDeliveryByCode(
                        mutableMapOf(
                            "order_id" to createBodyPart(
                                tempOrder?.id!!
                            ),
                            "payment_log_id" to createBodyPart(psw)
                        )
                    )
                } else {
                    toast("请输入正确的取货码~")
                }
            }

            // Closing clears the pending flag because no request has been sent.
            override fun onCloseEventClick() {
                isCode = false
                pwdDialog.dismiss()
            }
        })
        // The entry is cleared on every dismiss, including after a submit, so a retry starts
        // empty.
        pwdDialog.setOnDismissListener {
            passwordView.clear()
        }
    }

    private fun initAuthCodeDialog() {
        // A single non-cancelable dialog with two panes: codeStatus shows llAuthCodeYes and
        // onError shows llAuthCodeWrong, and each first hides the other.
        authCodeDialog =
            activity!!.createDialog(
                R.layout.dialog_auth_code_layout,
                cancelable = false
            )
        llAuthCodeYes = authCodeDialog.findViewById(R.id.llAuthCodeYes)
        authCodeDialog.findViewById<ImageView>(R.id.ivAuthCodeClose).setOnClickListener {
            authCodeDialog.dismiss()
        }
        llAuthCodeWrong = authCodeDialog.findViewById(R.id.llAuthCodeWrong)
        authCodeDialog.findViewById<TextView>(R.id.tvAuthCodeClose).setOnClickListener {
            authCodeDialog.dismiss()
        }

        // Retrying reopens the code entry; tempOrder still holds the same order, so the next
        // submit targets it.
        authCodeDialog.findViewById<TextView>(R.id.tvAuthCodeAgain).setOnClickListener {
            authCodeDialog.dismiss()
            pwdDialog.show()
        }
    }

    /**
     * Opens turn-by-turn navigation from the rider's position to the destination of the order at
     * pos. Option 1 converts both points with bdToGaoDe before passing them; option 2 passes the
     * stored coordinates unchanged. Any other value only dismisses the dialog.
     */
    private fun toMap(type: Int) {
        if (type == 1) { //高德
            val sLatLon = ExternalMapAppUtil.bdToGaoDe(
                Constant.user_lat.toDouble(),
                Constant.user_lng.toDouble()
            )
            val eLatLon = ExternalMapAppUtil.bdToGaoDe(
                deliverOrders[pos].end_address_lat.toDouble(),
                deliverOrders[pos].end_address_lng.toDouble()
            )
            ExternalMapAppUtil.goToGaoDeMap(
                activity!!,
                Constant.cur_address,
                sLatLon[1].toString(),
                sLatLon[0].toString(),
                deliverOrders[pos].end_address,
                eLatLon[1].toString(),
                eLatLon[0].toString(),
                "示例应用"
            )
        }
        if (type == 2) { // 百度地图
            ExternalMapAppUtil.goToBaiduMap(
                activity!!,
                Constant.cur_address,
                Constant.user_lat,
                Constant.user_lng,
                deliverOrders[pos].end_address,
                deliverOrders[pos].end_address_lat,
                deliverOrders[pos].end_address_lng
            )
        }
        navDialog.dismiss()
    }

    /**
     * Every resume, including a return from OrderDetailActivity, scrolls to the top and reloads;
     * isFirst is only cleared and nothing else reads it.
     */
    override fun onResume() {
        super.onResume()
        if (isFirst) {
            isFirst = false
        }
        rvWork.smoothScrollToPosition(0)
        refreshLayoutWork.autoRefresh()
    }

    // 获取接口数据
    private fun getData() {
        // An empty driver_id is sent when no user is stored. The result arrives through the
        // unDeliverWork observer.
        worksViewModel.getUnDeliverList(
            mutableMapOf(
                "driver_id" to createBodyPart(App.userInfoBean?.id ?: ""),
                "list_type" to createBodyPart("3"),
                "user_lat" to createBodyPart(Constant.user_lat),
                "user_lng" to createBodyPart(Constant.user_lng)
            )
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        tempOrder = null
        maps?.clear()
        maps = null
    }

    private fun initAdapter() {
        optionAdapter = UnDeliveryAdapter(App.mInstance, R.layout.item_undelivery_layout)
        rvWork.layoutManager = LinearLayoutManager(App.mInstance)
        rvWork.adapter = optionAdapter
        optionAdapter.setEmptyView(R.layout.adapter_empty_layout)
        // Clicks made during a refresh are ignored, because deliverOrders is being cleared and
        // reloaded at that time.
        optionAdapter.setOnItemClickListener { adapter, view, position ->
            if (refreshLayoutWork.isRefreshing) return@setOnItemClickListener
            // 800ms 内的重复点击不再打开详情
            if (System.currentTimeMillis() - lastClickTime > 800) {
                lastClickTime = System.currentTimeMillis()
                val order = optionAdapter.getItem(position)
                start(
                    OrderDetailActivity::class.java,
                    mapOf(
                        "orderId" to order.id,
                        "startDistance" to order.start_distance,
                        "endDistance" to order.end_distance
                    )
                )
            }
        }
        optionAdapter.addChildClickViewIds(R.id.tvSure, R.id.tvContact, R.id.llUnDeliveryNavTo)
        optionAdapter.setOnItemChildClickListener(object : OnItemChildClickListener {
            override fun onItemChildClick(
                adapter: BaseQuickAdapter<*, *>,
                view: View,
                position: Int
            ) {
                if (refreshLayoutWork.isRefreshing) return
                // Maps the tapped row, which may come from the filtered newList, back to its index
                // in the full list. Example: filtered row 0 may be deliverOrders index 3.
                pos = deliverOrders.indexOf(optionAdapter.getItem(position))
                when (view.id) {
                    R.id.llUnDeliveryNavTo -> {
                        navDialog.show()
                    }
                    R.id.tvContact -> {
                        // The confirm dialog opens only after the CALL_PHONE permission is
                        // granted.
                        rePermissions(activity!!,
                            arrayOf(arrayOf(Manifest.permission.CALL_PHONE)),
                            listener = object : PermissionListener {
                                override fun onSuccess() {
                                    contactDialog.show()
                                }
                            })

                    }
                    R.id.tvSure -> {
                        // Only orders with flow_driver_type 4 react. A direction_type of "2" asks
                        // for a code; any other value goes to the plain confirm dialog.
                        if (deliverOrders[pos].flow_driver_type == 4) {
                            tempOrder = deliverOrders[pos]
                            if (deliverOrders[pos].direction_type == "2") {
                                pwdDialog.show()
                            } else {
                                warnDialog.show()
                            }
                        }
                    }
                }
            }

        })
    }

    private fun initOrderContactDialog() {
        orderContactDialog = activity!!.createDialog(
            R.layout.contact_dialog_layout,
            1.0,
            Gravity.BOTTOM
        )
        rvContact = orderContactDialog.findViewById(R.id.rvContact)
        orderContactAdapter = OrderContactAdapter(R.layout.contact_item_layout)
        // ACTION_DIAL opens the dialer with the number filled in. orderContacts is the same list
        // the adapter shows, so positions match.
        orderContactAdapter.setOnItemClickListener { _, _, position ->
            val intent = Intent(Intent.ACTION_DIAL)
            intent.setData(Uri.parse("tel:" + orderContacts[position].value))
            startActivity(intent)
            orderContactDialog.dismiss()
        }
        rvContact.layoutManager = LinearLayoutManager(App.mInstance)
        rvContact.addItemDecoration(
            DividerItemDecoration(
                App.mInstance,
                DividerItemDecoration.VERTICAL
            )
        )
        rvContact.adapter = orderContactAdapter
    }

    private fun observe() {
        // Shows the new rows at once and ends the refresh, then builds the nodes and starts the
        // distance chain at dInt, which is 0 after resetList. The undelivered count is posted for
        // tab 2.
        worksViewModel.unDeliverWork.observe(viewLifecycleOwner, {
            deliverOrders = it.delivery_order.toMutableList()
            optionAdapter.setList(deliverOrders)
            refreshLayoutWork.finishRefresh()
            buildDistanceData()
            getBDDistance(dInt, deliverOrders.size)
            LiveEventBus.get(TAB_TITLE, TabTitle::class.java).post(
                TabTitle(2, it.delivery_count)
            )
        })
        // Runs after a direct delivery confirmation: hides loading, reloads the list and closes
        // the warn dialog if it was built.
        worksViewModel.goodsStatus.observe(viewLifecycleOwner, {
            hideLoadingView()
            refreshLayoutWork.autoRefresh()
            if (::warnDialog.isInitialized) {
                warnDialog.dismiss()
            }
        })
        // Runs after a successful code check: clears the pending flag, shows the success pane and
        // reloads.
        deliveryViewModel.codeStatus.observe(viewLifecycleOwner, {
            isCode = false
            hideLoadingView()
            llAuthCodeYes.visibility = View.VISIBLE
            llAuthCodeWrong.visibility = View.GONE
            authCodeDialog.show()
            refreshLayoutWork.autoRefresh()
        })
        // Stores the contacts so the item click can read numbers from the same list the adapter
        // shows.
        contactViewModel.orderContactsDel.observe(viewLifecycleOwner, {
            hideLoadingView()
            orderContacts = it
            orderContactAdapter.setList(orderContacts)
            orderContactDialog.show()
        })
    }

    // 筛选状态复位
    private fun resetList() {
        // Clears the orders and their rows, cached nodes, distances and counter together so index
        // alignment starts fresh. filterTitles is only set once a filter event arrives, hence the
        // isInitialized check.
        deliverOrders.clear()
        eNodeList.clear()
        eDistances.clear()
        dInt = 0
        sParks.clear()
        sTypes.clear()
        if (::filterTitles.isInitialized) {
            if (filterTitles.size > 0) filterTitles.clear()
        }
        newList.clear()
        optionAdapter.setList(deliverOrders)
        flexBoxRv.visibility = View.GONE
    }
}
