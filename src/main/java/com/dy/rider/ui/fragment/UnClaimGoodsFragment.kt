/*
 * Shows the rider's unclaimed pickup orders with pull-to-refresh, filter chips by park and order
 * type, and dialogs to confirm an order, contact the customer, navigate, enter a reason and enter
 * an id-card number. A refresh first wipes all list state with resetList, then getData asks
 * WorksViewModel for the list. The unClaimWork observer fills pickOrders, builds route nodes and
 * starts a chain of Baidu riding-route searches, one at a time. The search callback writes start
 * distances and then end distances back into the orders, then shows the list again. Dialog buttons
 * act on pickOrders[pos], and several dialogs pass this fragment to listener classes.
 */
package com.dy.rider.ui.fragment

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.ImageView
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
import com.dy.rider.adapter.FlexBoxAdapter
import com.dy.rider.adapter.MapItemAdapter
import com.dy.rider.adapter.OrderContactAdapter
import com.dy.rider.adapter.WorkOptionAdapter
import com.dy.rider.base.BaseVMFragment
import com.dy.rider.bean.OrderBean
import com.dy.rider.bean.OrderContactBeanItem
import com.dy.rider.bean.PNode
import com.dy.rider.eventbus.FilterEvent
import com.dy.rider.eventbus.TabTitle
import com.dy.rider.eventbus.SELECT_FILTER_ONE
import com.dy.rider.eventbus.SELECT_FILTER_ONE_RESET
import com.dy.rider.eventbus.TAB_TITLE
import com.dy.rider.eventbus.VER_IDCARD
import com.dy.rider.http.Constant
import com.dy.rider.ui.activity.OrderDetailActivity
import com.dy.rider.utils.createCancelConfirm
import com.dy.rider.utils.createDialog
import com.dy.rider.utils.ExternalMapAppUtil
import com.dy.rider.utils.start
import com.dy.rider.utils.toast
import com.dy.rider.viewModel.ContactViewModel
import com.dy.rider.viewModel.WorksViewModel
import com.dy.rider.widget.edit.OnInputListener
import com.dy.rider.widget.edit.SplitEditTextView
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.jeremyliao.liveeventbus.LiveEventBus
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import java.text.DecimalFormat

class UnClaimGoodsFragment : BaseVMFragment() {

    internal lateinit var cancelReasonDialog: Dialog //取消配送订单原因弹框
    /**
     * Chip labels from the last filter event, parks first and then types. This field is only set
     * once such an event arrives, which is why resetList checks isInitialized.
     */
    internal lateinit var filterTitles: MutableList<String>
    internal lateinit var navDialog: Dialog
    internal lateinit var warnDialog: Dialog
    internal lateinit var contactDialog: Dialog
    private lateinit var confirmSure: TextView
    private lateinit var confirmCancel: TextView
    internal lateinit var orderContactDialog: Dialog
    internal lateinit var worksViewModel: WorksViewModel
    internal lateinit var optionAdapter: WorkOptionAdapter
    private var isFirst = true
    /**
     * Full, unfiltered result of the last load. Route distances are written into its elements by
     * index, and dialog buttons read pickOrders[pos].
     */
    internal var pickOrders: MutableList<OrderBean> = mutableListOf()
    /**
     * One node pair per order, both starting at the rider's current position. This list ends at
     * the pickup address and eNodeList ends at the end address. Index i must match pickOrders[i].
     */
    private var sNodeList: MutableList<PNode> = mutableListOf()
    private var eNodeList: MutableList<PNode> = mutableListOf()
    /**
     * Results in kilometres for the start phase and the end phase, appended in the order the
     * search results arrive.
     */
    private var distances: MutableList<Double> = mutableListOf()
    private var eDistances: MutableList<Double> = mutableListOf()


    internal lateinit var tvConfirmContent: TextView
    private lateinit var rvContact: RecyclerView
    private lateinit var orderContactAdapter: OrderContactAdapter

    private lateinit var flexBoxAdapter: FlexBoxAdapter

    /**
     * Time of the last accepted row tap, used for the 800 ms debounce.
     */
    private var lastClickTime: Long = 0

    private lateinit var mapRv: RecyclerView
    private lateinit var mapAdapter: MapItemAdapter
    /**
     * Labels of installed map apps, as shown in the navigation dialog.
     */
    private var maps: List<String>? = null
    /**
     * Index into pickOrders of the order that the warn, contact and navigation actions apply to.
     */
    internal var pos = 0

    private lateinit var mPlanSearch: RoutePlanSearch
    /**
     * True while start distances are gathered; false during the end-distance phase.
     */
    private var isStart = true
    /**
     * Filtered result of disposeList. It is cleared and rebuilt on each call.
     */
    private var newList = mutableListOf<OrderBean>()
    /**
     * Current park filter and type-label filter, replaced by each SELECT_FILTER_ONE event.
     */
    private var sParks = mutableListOf<String>()
    private var sTypes = mutableListOf<String>()

    private lateinit var contactViewModel: ContactViewModel

    private lateinit var IdCardNo: SplitEditTextView //身份证号输入框
    private lateinit var tvIdCardSure: TextView

    private lateinit var shipmentsDialog: Dialog

    /**
     * Id-card string delivered by the VER_IDCARD event. idCard, by contrast, holds what the rider
     * types in the shipments dialog.
     */
    internal var resultIdCard = ""


    /**
     * Index of the order whose route search is in flight. It also counts the results received in
     * the current phase and returns to 0 at each phase switch.
     */
    private var dInt = 0

    internal var orderContacts: MutableList<OrderContactBeanItem> = mutableListOf() //订单联系人电话
    internal var idCard = ""

    override fun getLayout(): Int {
        return R.layout.fragment_new_work_layout
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both view models must exist before observe() registers on their LiveData.
        worksViewModel = createViewModel<WorksViewModel>()
        contactViewModel = createViewModel<ContactViewModel>()


        // Load-more is off. Every refresh, including those started by autoRefresh, clears state
        // and reloads the whole list.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayoutWork).setEnableLoadMore(false)
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayoutWork).setOnRefreshListener {
            resetList()
            getData()
        }

        // initAdapter must run before observe, because the observers call optionAdapter.setList.
        initAdapter()

        observe()

        initNavDialog()

        initWarnDialog()

        initContactDialog()

        initReasonDialog()

        initOrderContactDialog()


        // Observers tied to viewLifecycleOwner deliver only once the view is started, which
        // happens after this call returns. So mPlanSearch exists before the first getBDDistance
        // call.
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

            // Receives one riding-route result per request. Each result is stored for order dInt
            // and then requests the next order, so only one search is in flight at a time.
            override fun onGetBikingRouteResult(p0: BikingRouteResult?) {
                val df = DecimalFormat("0.0")
                // A null route list counts as 0. Otherwise the first route's metre distance
                // becomes kilometres: 2360 m gives 2.36, which is formatted to one decimal as 2.4.
                val distance = if (p0!!.routeLines == null) {
                    0
                } else {
                    p0.routeLines[0].distance / 1000.0
                }
                val d = df.format(distance).toDouble() //0.0格式
                if (isStart) {
                    // Results that arrive after the list is full are ignored.
                    if (distances.size < pickOrders.size) {
                        distances.add(d)
                        dInt++
                        if (dInt == pickOrders.size) {
                            // After the last start result, all start distances are copied in, the
                            // phase switches, and the end chain restarts at index 0.
                            for (i in distances.indices) {
                                pickOrders[i].start_distance = distances[i]
                            }
                            dInt = 0
                            isStart = false
                            getBDDistance(dInt, pickOrders.size)
                        } else {
                            getBDDistance(dInt, pickOrders.size)
                        }

                    }
                } else {
                    // End phase: the same counting, but into eDistances and end_distance.
                    if (eDistances.size < pickOrders.size) {
                        eDistances.add(d)
                        dInt++
                        if (dInt == pickOrders.size) {
                            // After the last end result, the orders get their end distances and
                            // the full list is shown again. The counters are then reset, so the
                            // next load begins in the start phase.
                            for (i in eDistances.indices) {
                                pickOrders[i].end_distance = eDistances[i]
                            }
                            //更新数据
                            optionAdapter.setList(pickOrders)
                            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayoutWork).finishRefresh()
                            dInt = 0
                            isStart = true
                        } else {
                            getBDDistance(dInt, pickOrders.size)
                        }
                    }
                }
            }
        })


        // The chip adapter must exist before disposeEvent's filter observer calls setList on it.
        initFlexAdapter()
        disposeEvent()

        initShipmentsDialog()


    }



    /**
     * Starts the search for order i in the current phase. It does nothing once i reaches length, which
     * ends the chain.
     */
    private fun getBDDistance(i: Int, length: Int) {
        if (isStart) {
            if (i < length) {
                val op = BikingRoutePlanOption()
                // The node pair is read by index, so sNodeList and eNodeList must already be built
                // for the current pickOrders.
                op.from(sNodeList[i].sNode).to(sNodeList[i].eNode).ridingType(1)
                mPlanSearch.bikingSearch(op)
            }
        } else {
            if (i < length) {
                val op = BikingRoutePlanOption()
                op.from(eNodeList[i].sNode).to(eNodeList[i].eNode).ridingType(1)
                mPlanSearch.bikingSearch(op)
            }
        }
    }

    /**
     * Builds the node pairs for both phases from the stored rider location and each order's
     * coordinates. It only appends, so the lists must be emptied beforehand by resetList for the
     * indexes to line up.
     */
    private fun buildDistanceData() {
        for (i in pickOrders.indices) {
            val pNode = PNode()
            pNode.sNode = PlanNode.withLocation(
                LatLng(
                    Constant.user_lat.toDouble(),
                    Constant.user_lng.toDouble()
                )
            )
            pNode.eNode = PlanNode.withLocation(
                LatLng(
                    pickOrders[i].start_address_lat.toDouble(),
                    pickOrders[i].start_address_lng.toDouble()
                )
            )
            sNodeList.add(pNode)
        }
        for (j in pickOrders.indices) {
            val pNode = PNode()
            pNode.sNode = PlanNode.withLocation(
                LatLng(
                    Constant.user_lat.toDouble(),
                    Constant.user_lng.toDouble()
                )
            )
            pNode.eNode = PlanNode.withLocation(
                LatLng(
                    pickOrders[j].end_address_lat.toDouble(),
                    pickOrders[j].end_address_lng.toDouble()
                )
            )
            eNodeList.add(pNode)
        }

    }


    private fun initFlexAdapter() {
        flexBoxAdapter = FlexBoxAdapter(R.layout.filter_item_layout)
        val flexBoxLayoutManager = FlexboxLayoutManager(App.mInstance)

        flexBoxLayoutManager.flexWrap = FlexWrap.WRAP //item可换行
        flexBoxLayoutManager.flexDirection = FlexDirection.ROW //item在主轴方向左右排列
        requireView().findViewById<RecyclerView>(R.id.flexBoxRv).layoutManager = flexBoxLayoutManager
        requireView().findViewById<RecyclerView>(R.id.flexBoxRv).adapter = flexBoxAdapter


        // Tapping a chip removes it and filters the full list again with whatever filters remain.
        flexBoxAdapter.setOnItemClickListener { _, _, position ->
            filterTitles.removeAt(position)
            // Position 0 clears every park filter and position 1 clears every type filter. Chips
            // at other positions are only removed from the label list.
            if (position == 0) {
                sParks.clear()
            }
            if (position == 1) {
                sTypes.clear()
            }
            disposeList(sParks, sTypes)


            flexBoxAdapter.setList(filterTitles)
            // Once no chips are left, the bar is hidden and the full list is shown.
            if (filterTitles.size == 0) {
                requireView().findViewById<RecyclerView>(R.id.flexBoxRv).visibility = View.GONE
                optionAdapter.setList(pickOrders)
            }

        }
    }

    private fun disposeEvent() {
        // Filters pickOrders with the new selection, then keeps the selection and shows it as
        // chips.
        LiveEventBus.get(SELECT_FILTER_ONE, FilterEvent::class.java).observe(viewLifecycleOwner) { event ->
            disposeList(event.sParks, event.sTypes)

            sParks = event.sParks
            sTypes = event.sTypes
            filterTitles = (event.sParks + event.sTypes).toMutableList()
            flexBoxAdapter.setList(filterTitles)
            requireView().findViewById<RecyclerView>(R.id.flexBoxRv).visibility = View.VISIBLE


        }

        // A reset triggers the refresh listener, which clears filters and reloads.
        LiveEventBus.get(SELECT_FILTER_ONE_RESET, Boolean::class.java).observe(viewLifecycleOwner) {
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayoutWork).autoRefresh()
        }

        // Hides the loading view, keeps the verified id card and opens the id-card dialog.
        LiveEventBus.get(VER_IDCARD, String::class.java).observe(viewLifecycleOwner) { idCard ->
            hideLoadingView()
            resultIdCard = idCard
            //身份证验证成功，弹出
            shipmentsDialog.show()
        }
    }

    /**
     * Filters pickOrders into newList and shows that list. When both filters are empty, no branch
     * runs and the displayed list stays as it was.
     */
    private fun disposeList(sParks: MutableList<String>, sTypes: MutableList<String>) {
        newList.clear()
        val types: MutableList<String> = ArrayList()
        // Each of the three known type labels maps to code 1, 2 or 3; any other label maps to 0,
        // which matches every type.
        if (sTypes.size != 0) {
            for (s in sTypes) {
                when (s) {
                    "接单" -> {

                        types.add("1")
                    }

                    "送单" -> {

                        types.add("2")
                    }

                    "预约单" -> {

                        types.add("3")
                    }

                    else -> {

                        types.add("0")
                    }
                }

            }
        }
        // Parks and type codes are paired by index. For example, park "A" with code "2" keeps
        // orders whose car_park_name contains "A" and whose type_id is "2". An order matching
        // several pairs is added once per match.
        if (sParks.size != 0 && types.size != 0) {
            for (i in sParks.indices) {
                for (j in pickOrders.indices) {
                    if (types[i] == "0") {
                        if (pickOrders[j].car_park_name.contains(sParks[i])) {
                            newList.add(pickOrders[j])
                        }
                    } else {
                        if (pickOrders[j].car_park_name.contains(sParks[i]) && pickOrders[j].type_id == types[i]) {
                            newList.add(pickOrders[j])
                        }
                    }

                }
            }


            optionAdapter.setList(newList)

        }
        // Parks only: keeps orders whose park name contains any chosen park.
        if (sParks.size != 0 && types.size == 0) {
            for (i in sParks.indices) {
                for (j in pickOrders.indices) {
                    if (pickOrders[j].car_park_name.contains(sParks[i])) {
                        newList.add(pickOrders[j])
                    }
                }
            }


            optionAdapter.setList(newList)
        }

        // Types only: code 0 adds every order, and the other codes keep orders with that type_id.
        if (sParks.size == 0 && types.size != 0) {
            for (i in types.indices) {
                for (j in pickOrders.indices) {
                    if (types[i] == "0") {
                        newList.add(pickOrders[j])
                    } else {
                        if (pickOrders[j].type_id == types[i]) {
                            newList.add(pickOrders[j])
                        }
                    }
                }
            }


            optionAdapter.setList(newList)
        }
    }

    /**
     * Confirmation dialog for the order at pos. Its result comes back through goodsStatus, which
     * toasts, hides loading and refreshes.
     */
    private fun initWarnDialog() {
        warnDialog = activity!!.createCancelConfirm(R.layout.warn_dialog_layout)
        confirmSure = warnDialog.findViewById(R.id.tvConfirmSure)
        confirmCancel = warnDialog.findViewById(R.id.tvConfirmCancel)
        tvConfirmContent = warnDialog.findViewById(R.id.tvConfirmContent)

        confirmSure.setOnClickListener {
            // flow_driver_type 1 and 2 both call orderCheck, with is_begin 1 and 0 respectively.
            // Type 3 calls orderCheckPick, and any other value sends no request.
            if (pickOrders[pos].flow_driver_type == 1) {
                val orderMap = mutableMapOf(
                    "driver_id" to createBodyPart(App.userInfoBean?.id!!),
                    "order_id" to createBodyPart(pickOrders[pos].id),
                    "is_begin" to createBodyPart("1")
                )
                worksViewModel.orderCheck(orderMap)
            }

            if (pickOrders[pos].flow_driver_type == 2) {
                val orderMap = mutableMapOf(
                    "driver_id" to createBodyPart(App.userInfoBean?.id!!),
                    "order_id" to createBodyPart(pickOrders[pos].id),
                    "is_begin" to createBodyPart("0")
                )
                worksViewModel.orderCheck(orderMap)
            }
            if (pickOrders[pos].flow_driver_type == 3) {
                worksViewModel.orderCheckPick(createBodyPart(pickOrders[pos].id))
            }
            // The loading view is shown for every confirm, even when no request was sent.
            showLoadingView()
            warnDialog.dismiss()
        }
        confirmCancel.setOnClickListener {
            warnDialog.dismiss()
        }
    }

    /**
     * After confirming, logs the phone check for the order number and requests the order's
     * contacts. The orderContacts observer then opens the contact list.
     */
    private fun initContactDialog() {
        contactDialog = activity!!.createCancelConfirm(R.layout.warn_dialog_layout)
        val btnSure = contactDialog.findViewById<TextView>(R.id.tvConfirmSure)
        val btnCancel = contactDialog.findViewById<TextView>(R.id.tvConfirmCancel)
        val content = contactDialog.findViewById<TextView>(R.id.tvConfirmContent)

        btnSure.setOnClickListener {

            contactViewModel.recordDriverCheckMobile(createBodyPart(pickOrders[pos].order_no))
            contactViewModel.getOrderContact(createBodyPart(pickOrders[pos].id))
            contactDialog.dismiss()
            showLoadingView()
        }

        btnCancel.setOnClickListener {
            contactDialog.dismiss()
        }
        content.text = "确定联系客户吗？"
    }


    /**
     * Bottom sheet listing the order's contacts. Row taps are handled by ContactItemClickListener,
     * which receives the dialog and this fragment.
     */
    private fun initOrderContactDialog() {
        orderContactDialog = activity!!.createDialog(R.layout.contact_dialog_layout, 1.0, Gravity.BOTTOM)
        rvContact = orderContactDialog.findViewById(R.id.rvContact)

        orderContactAdapter = OrderContactAdapter(R.layout.contact_item_layout).apply {
            setOnItemClickListener(ContactItemClickListener(orderContactDialog, this@UnClaimGoodsFragment))
        }
        rvContact.layoutManager = LinearLayoutManager(App.mInstance)
        rvContact.addItemDecoration(DividerItemDecoration(App.mInstance, DividerItemDecoration.VERTICAL))
        rvContact.adapter = orderContactAdapter
    }

    private fun observe() {
        // A new list replaces pickOrders and is shown at once without distances, and the
        // pull-refresh spinner stops. The distance chain then starts from dInt, which is 0 after
        // resetList.
        worksViewModel.unClaimWork.observe(viewLifecycleOwner) {
            pickOrders = it.pick_order.toMutableList()
            optionAdapter.setList(pickOrders)
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayoutWork).finishRefresh()
            buildDistanceData()
            getBDDistance(dInt, pickOrders.size)

            // Posts tab counts: tab 1 gets pick_count and tab 2 gets delivery_count.
            var title = TabTitle(1, it.pick_count)
            LiveEventBus.get(TAB_TITLE, TabTitle::class.java).post(title)

            title = TabTitle(2, it.delivery_count)
            LiveEventBus.get(TAB_TITLE, TabTitle::class.java).post(title)

        }

        // Result of an order action: the message is toasted, then the list reloads. The
        // isInitialized check guards the dismiss.
        worksViewModel.goodsStatus.observe(viewLifecycleOwner) {
            toast(it.msg)
            hideLoadingView()
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayoutWork).autoRefresh()
            if (this::warnDialog.isInitialized) {
                warnDialog.dismiss()
            }
        }


        // Opens the contact sheet only after the contacts arrive.
        contactViewModel.orderContacts.observe(viewLifecycleOwner) {
            hideLoadingView()
            orderContacts = it.toMutableList()
            orderContactAdapter.setList(orderContacts)
            orderContactDialog.show()
        }



    }


    /**
     * Bottom sheet of installed map apps, read once when the view is created.
     */
    private fun initNavDialog() {
        navDialog = activity!!.createDialog(R.layout.map_dialog_layout, 1.0, Gravity.BOTTOM)
        mapRv = navDialog.findViewById(R.id.mapDialogRv)
        mapAdapter = MapItemAdapter(App.mInstance, R.layout.map_dialog_item)
        mapRv.layoutManager = LinearLayoutManager(App.mInstance)
        mapRv.addItemDecoration(DividerItemDecoration(App.mInstance, DividerItemDecoration.VERTICAL))
        mapRv.adapter = mapAdapter
        maps =
            ExternalMapAppUtil.getMapApps(App.mInstance)
        mapAdapter.setList(maps)
        // An entry whose label contains the checked text navigates with type 1; every other entry
        // uses type 2.
        mapAdapter.setOnItemClickListener { _, _, position ->
            toMap(if (maps!![position].contains("高德")) 1 else 2)

        }
    }

    /**
     * Non-cancelable dialog. Closing clears the typed reason; the confirm button is handled by
     * ReasonSureClickListener with this fragment.
     */
    private fun initReasonDialog() {
        cancelReasonDialog = activity!!.createDialog(R.layout.dialog_reason_layout, cancelable = false)

        val etReason = cancelReasonDialog.findViewById<AppCompatEditText>(R.id.etReason)

        cancelReasonDialog.findViewById<ImageView>(R.id.ivReasonClose).setOnClickListener {
            etReason.setText("")
            cancelReasonDialog.dismiss()
        }
        cancelReasonDialog.findViewById<TextView>(R.id.tvReasonSure).setOnClickListener(ReasonSureClickListener(this, etReason))
    }


    /**
     * Id-card dialog, opened after a VER_IDCARD event. Confirming is handled by
     * IdCardSureClickListener, which receives the dialog and this fragment.
     */
    private fun initShipmentsDialog() {
        shipmentsDialog = activity!!.createDialog(R.layout.dialog_idcard_num_layot)

        tvIdCardSure = shipmentsDialog.findViewById(R.id.tvIdCardSure)
        IdCardNo = shipmentsDialog.findViewById(R.id.IdCardNo)

        shipmentsDialog.findViewById<ImageView>(R.id.ivIdCardClose).setOnClickListener(IdCardCloseClickListener(shipmentsDialog))

        // Every dismiss clears the typed id-card number and the number taken from it.
        shipmentsDialog.setOnDismissListener {
            IdCardNo.setText("")
            idCard = ""
        }



        // Stores the number only when the split input reports it finished.
        IdCardNo.setOnInputListener(object : OnInputListener {
            override fun onInputFinished(content: String?) {

                idCard = content.toString()

            }
        })


        tvIdCardSure.setOnClickListener(IdCardSureClickListener(shipmentsDialog, this))


    }


    /**
     * Navigates from the rider's stored location to the pickup address of pickOrders[pos]. Type 1
     * converts both points with bdToGaoDe and passes each converted array's index 1 before index
     * 0. Any other type passes the raw stored coordinates to goToBaiduMap.
     */
    private fun toMap(type: Int) {
        if (type == 1) {
            val driverLatLng =
                ExternalMapAppUtil.bdToGaoDe(Constant.user_lat.toDouble(), Constant.user_lng.toDouble())
            val goodsLatLng = ExternalMapAppUtil.bdToGaoDe(
                pickOrders[pos].start_address_lat.toDouble(),
                pickOrders[pos].start_address_lng.toDouble()
            )
            ExternalMapAppUtil.goToGaoDeMap(
                activity!!,
                Constant.cur_address, driverLatLng[1].toString(), driverLatLng[0].toString(),
                pickOrders[pos].start_address, goodsLatLng[1].toString(), goodsLatLng[0].toString(), "示例配送"
            )
        } else {
            ExternalMapAppUtil.goToBaiduMap(
                activity!!,
                Constant.cur_address,
                Constant.user_lat,
                Constant.user_lng,
                pickOrders[pos].start_address,
                pickOrders[pos].start_address_lat,
                pickOrders[pos].start_address_lng
            )
        }
        navDialog.dismiss()
    }


    /**
     * Requests list type 2 for the current driver, sending an empty id when no user is loaded. The
     * result arrives through the unClaimWork observer.
     */
    private fun getData() {
        val orderBody = mutableMapOf(
            "driver_id" to createBodyPart(App.userInfoBean?.id ?: ""),
            "list_type" to createBodyPart("2"),
            "user_lat" to createBodyPart(Constant.user_lat),
            "user_lng" to createBodyPart(Constant.user_lng)
        )
        worksViewModel.getUnClaimList(orderBody)
    }

    /**
     * Each resume scrolls to the top and starts a refresh, so the list is reloaded every time the
     * fragment comes back.
     */
    override fun onResume() {
        super.onResume()
        if (isFirst) {
            isFirst = false

        }
        requireView().findViewById<RecyclerView>(R.id.rvWork).smoothScrollToPosition(0)
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayoutWork).autoRefresh()

    }


    private fun initAdapter() {

        optionAdapter = WorkOptionAdapter(App.mInstance, R.layout.item_options_layout)
        requireView().findViewById<RecyclerView>(R.id.rvWork).layoutManager = LinearLayoutManager(App.mInstance)
        requireView().findViewById<RecyclerView>(R.id.rvWork).adapter = optionAdapter
        optionAdapter.setEmptyView(R.layout.adapter_empty_layout)
        // Row taps are ignored while refreshing. Otherwise they must be over 800 ms apart: after
        // an accepted tap at 10000, a tap at 10500 is dropped and one at 10900 opens the detail.
        optionAdapter.setOnItemClickListener { _, _, position ->
            //条目点击跳转详情
            //防快速点击
            if (requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayoutWork).isRefreshing) {
                return@setOnItemClickListener
            }
            val currentTime = System.currentTimeMillis()
            if (currentTime - lastClickTime > 800) {
                lastClickTime = currentTime

                // The item is read from the adapter, so taps on a filtered list open the order
                // shown in that row.
                val order = optionAdapter.getItem(position)
                start<OrderDetailActivity>(Pair("orderId", order.id), Pair("startDistance", order.start_distance), Pair("endDistance", order.end_distance))
            }
        }

        optionAdapter.addChildClickViewIds(R.id.tvSureTwo, R.id.tvContactTwo, R.id.llNavTo, R.id.tvCancelTwo)//设置需要的点击子控件id
        // Clicks on these four child views are handed to ItemChildClickListener along with this
        // fragment.
        optionAdapter.setOnItemChildClickListener(ItemChildClickListener(this))


    }



    /**
     * Clears the orders and their rows, the route nodes, the distances, the counters and the
     * filters before a reload, so the next distance chain starts from index 0 in the start phase.
     */
    private fun resetList() {
        pickOrders.clear()
        sNodeList.clear()
        eNodeList.clear()
        distances.clear()
        eDistances.clear()
        isStart = true
        dInt = 0
        sParks.clear()
        sTypes.clear()

        if (::filterTitles.isInitialized && filterTitles.size > 0) {
            filterTitles.clear()
        }

        newList.clear()
        // Shows the emptied list right away, before the reload's result arrives.
        optionAdapter.setList(pickOrders)
        requireView().findViewById<RecyclerView>(R.id.flexBoxRv).visibility = View.GONE
    }


}
