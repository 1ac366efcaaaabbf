/*
 * Shows the rider's new-order list, lets the rider filter it by car park and order type, accept an
 * order, or open a route in an external map app. A pull-to-refresh (also triggered on every
 * resume) clears state and asks WorksViewModel for orders; its observer shows them, then starts a
 * chain of Baidu biking-route searches. Each search result fires the next search: first from the
 * rider to every pickup, then from the rider to every drop-off, sharing the index dInt and the
 * phase flag isStart. When the last drop-off distance arrives, both distances are written into the
 * orders and the list is shown again. Filter choices arrive through Bus events and are shown as
 * removable chips.
 */
package com.dy.rider.ui.fragment

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.View
import androidx.lifecycle.Observer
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
import com.dy.rider.adapter.NewWorkAdapter
import com.dy.rider.base.BaseVMFragment
import com.dy.rider.bean.OrderBean
import com.dy.rider.bean.PNode
import com.dy.rider.bean.WorksBean
import com.dy.rider.eventbus.Bus
import com.dy.rider.eventbus.FilterEvent
import com.dy.rider.eventbus.TabTitle
import com.dy.rider.eventbus.FILTER_PARKS
import com.dy.rider.eventbus.FILTER_TYPES
import com.dy.rider.eventbus.SELECT_FILTER
import com.dy.rider.eventbus.SELECT_FILTER_RESET
import com.dy.rider.eventbus.TAB_TITLE
import com.dy.rider.http.ConnResponse
import com.dy.rider.http.Constant
import com.dy.rider.utils.ExternalMapAppUtil
import com.dy.rider.utils.createDialog
import com.dy.rider.utils.toast
import com.dy.rider.viewModel.AcceptOrderViewModel
import com.dy.rider.viewModel.WorksViewModel
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import kotlinx.android.synthetic.main.fragment_new_work_layout.*
import java.text.DecimalFormat

/**
 * Route distances are gathered one search at a time because each result callback issues the next
 * request, so no two searches overlap.
 */
class NewWorksFragment : BaseVMFragment() {

    private var isFirst = true
    /**
     * Full list from the latest response; the adapter may instead show the filtered newList, so
     * row positions are mapped back to this list by indexOf.
     */
    private var orders: MutableList<OrderBean> = mutableListOf()
    /**
     * Car park and type names are collected only while parks is empty, normally from the first
     * response, then posted on the bus for the filter picker.
     */
    private var parks: MutableList<String> = mutableListOf()
    private var types: MutableList<String> = mutableListOf()
    /**
     * Parallel to orders: entry i of sNodeList routes the rider to order i's pickup, entry i of
     * eNodeList to its drop-off.
     */
    private var sNodeList: MutableList<PNode> = mutableListOf()
    private var eNodeList: MutableList<PNode> = mutableListOf()
    /**
     * Distances in km for the pickup phase and the drop-off phase, appended in search order, so
     * index i matches order i.
     */
    private var distances: MutableList<Double> = mutableListOf()
    private var eDistances: MutableList<Double> = mutableListOf()
    /**
     * True while pickup distances are being fetched, false during the drop-off phase; selects both
     * the node list searched and the distance list filled.
     */
    private var isStart = true

    private lateinit var mPlanSearch: RoutePlanSearch
    private lateinit var worksViewModel: WorksViewModel
    private lateinit var acceptOrderViewModel: AcceptOrderViewModel
    /**
     * Set on an accept tap and cleared by resetList; onError reads it to choose between refreshing
     * again and just ending the spinner.
     */
    private var isAcceptOrder = false
    override fun getLayout(): Int = R.layout.fragment_new_work_layout
    private lateinit var workAdapter: NewWorkAdapter
    /**
     * Index into orders of the last tapped row, read later by the accept request and by toMap.
     */
    private var pos = 0

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        worksViewModel = createViewModel()

        acceptOrderViewModel = createViewModel()

        refreshLayoutWork.setEnableLoadMore(false)
        // Each refresh first clears every list and index so the distance chain restarts at order 0
        // with empty distance lists.
        refreshLayoutWork.setOnRefreshListener {
            resetList()
            getData()
        }
        refreshLayoutWork.setOnLoadMoreListener {
        }
        initAdapter()

        // One search instance serves both phases; its listener below tells the phases apart only
        // through isStart.
        mPlanSearch = RoutePlanSearch.newInstance()
        mPlanSearch.setOnGetRoutePlanResultListener(object : OnGetRoutePlanResultListener {
            override fun onGetWalkingRouteResult(p0: WalkingRouteResult?) {

            }

            override fun onGetTransitRouteResult(p0: TransitRouteResult?) {

            }

            override fun onGetMassTransitRouteResult(p0: MassTransitRouteResult?) {

            }

            // Called once per bikingSearch. Counts results with dInt; once dInt reaches
            // orders.size, it either switches to the drop-off phase or, in that phase, finishes.
            override fun onGetBikingRouteResult(p0: BikingRouteResult?) {
                // The first route's length in metres becomes km with one decimal, e.g. 2360 m
                // gives 2.36 and "2.4"; with no route lines the value is 0 and the text "0.0".
                val dis = DecimalFormat("0.0").format(
                    if (p0!!.routeLines == null) {
                        0
                    } else
                        p0.routeLines[0].distance / 1000.0
                )
                if (isStart) {
                    // Results that arrive after a list already holds one entry per order are
                    // dropped without starting another search.
                    if (distances.size < orders.size) {
                        distances.add(dis.toDouble())
                        dInt++
                        if (dInt == orders.size) {
                            // With 3 orders, results for dInt 0, 1, 2 are stored; after the third,
                            // dInt is 3, the distances are copied, dInt goes back to 0 and the
                            // drop-off search for order 0 starts.
                            for (i in 0 until distances.size) {
                                orders[i].start_distance = distances[i]
                            }
                            dInt = 0
                            isStart = false
                            getBDDistance(dInt, orders.size)
                        } else {
                            getBDDistance(dInt, orders.size)
                        }
                    }
                } else {
                    // The drop-off phase mirrors the pickup phase but fills eDistances and ends
                    // the chain instead of starting another.
                    if (eDistances.size < orders.size) {
                        eDistances.add(dis.toDouble())
                        dInt++
                        if (dInt == orders.size) {
                            for (i in 0 until eDistances.size) {
                                orders[i].end_distance = eDistances[i]
                            }
                            // The list is shown a second time, now with both distances, and the
                            // refresh spinner is finished again.
                            workAdapter.setList(orders)
                            refreshLayoutWork.finishRefresh()
                            dInt = 0
                            isStart = true
                        } else {
                            getBDDistance(dInt, orders.size)
                        }
                    }
                }
            }

            override fun onGetDrivingRouteResult(p0: DrivingRouteResult?) {

            }

            override fun onGetIndoorRouteResult(p0: IndoorRouteResult?) {
            }

        })
        // Runs for each new-order response: replaces orders, shows the rows at once, then builds
        // route nodes and starts the distance chain.
        worksViewModel.newWork.observe(viewLifecycleOwner, object : Observer<WorksBean> {
            override fun onChanged(bean: WorksBean) {
                orders = bean.new_order.toMutableList()
                if (parks.size == 0) {
                    for (s in bean.park_list) {
                        parks.add(s.car_park_name)
                    }
                    for (s in bean.order_type) {
                        types.add(s.type_name)
                    }
                    // Class-based posts carry the raw lists under FILTER_PARKS and FILTER_TYPES so
                    // the filter UI can offer them.
                    Bus.post(parks, FILTER_PARKS, MutableList::class.java)
                    Bus.post(types, FILTER_TYPES, MutableList::class.java)
                }
                workAdapter.setList(bean.new_order)

                refreshLayoutWork.finishRefresh()
                // Distances are computed here, one search at a time, starting with order 0.
                buildDistanceData()
                getBDDistance(dInt, orders.size)
                // Tab 1 gets the pickup count and tab 2 the delivery count from the same response.
                Bus.post(TabTitle(1,bean.pick_count),TAB_TITLE, TabTitle::class.java)
                Bus.post(TabTitle(2,bean.delivery_count),TAB_TITLE, TabTitle::class.java)
            }
        })
        // After an accept, whatever the server says is toasted and the list is reloaded through a
        // refresh.
        acceptOrderViewModel.acceptOrder.observe(viewLifecycleOwner, object : Observer<ConnResponse<*>> {
            override fun onChanged(t: ConnResponse<*>) {
                hideLoadingView()
                toast(t.msg)
                refreshLayoutWork.autoRefresh()
            }
        })
        initNavDialog()
        initFlexAdapter()
        disposeEvent()
    }

    private lateinit var flexBoxAdapter: FlexBoxAdapter

    /**
     * Filter chips wrap onto new rows left to right; tapping a chip removes that filter and
     * applies the rest.
     */
    private fun initFlexAdapter() {
        flexBoxAdapter = FlexBoxAdapter(R.layout.filter_item_layout)
        val layoutManager = FlexboxLayoutManager(App.mInstance)
        layoutManager.flexWrap = FlexWrap.WRAP // 按正常方向换行
        layoutManager.flexDirection = FlexDirection.ROW //主轴为水平方向，起点在左端
        flexBoxRv.layoutManager = layoutManager
        flexBoxRv.adapter = flexBoxAdapter
        flexBoxAdapter.setOnItemClickListener { adapter, view, position ->
            filterTitles.removeAt(position)
            // Position 0 is treated as the park filter and position 1 as the type filter, matching
            // filterTitles being built parks first.
            if (position == 0) {
                sParks.clear()
            }
            if (position == 1) {
                sTypes.clear()
            }
            disposeList(sParks, sTypes)
            flexBoxAdapter.setList(filterTitles)
            // With no chips left the row is hidden and the unfiltered orders are shown again.
            if (filterTitles.size == 0) {
                flexBoxRv.visibility = View.GONE
                workAdapter.setList(orders)
            }

        }
    }

    private fun disposeEvent() {
        //停车场和类型被选之后
        Bus.observe<FilterEvent>(viewLifecycleOwner, SELECT_FILTER, Observer {
            disposeList(it.sParks, it.sTypes)
            sParks = it.sParks
            sTypes = it.sTypes
            // Chip titles are the chosen parks followed by the chosen types, which the chip click
            // handler relies on.
            filterTitles = (it.sParks + it.sTypes).toMutableList()
            flexBoxAdapter.setList(filterTitles)
            flexBoxRv.visibility = View.VISIBLE
        })
        // 重置刷新
        Bus.observe<Boolean>(viewLifecycleOwner, SELECT_FILTER_RESET, Observer {
            refreshLayoutWork.autoRefresh()
        })
    }

    /**
     * Assigned only when a filter event arrives, so resetList checks isInitialized before clearing
     * it.
     */
    private lateinit var filterTitles: MutableList<String>
    private var sParks: MutableList<String> = mutableListOf()
    private var sTypes: MutableList<String> = mutableListOf()

    /**
     * Rebuilds newList from orders for the given selections and shows it. When both selections are
     * empty, newList is cleared but the adapter is left as it was.
     */
    private fun disposeList(sParks: MutableList<String>, sTypes: MutableList<String>) {
        newList.clear()
        val types: MutableList<String> = mutableListOf()
        if (sTypes.size != 0) {
            for (type in sTypes) {
                // Each of the three known type names maps to codes "1" to "3" and any other name
                // to "0", which the loops below treat as any type.
                types.add(
                    when (type) {
                        "接单" -> {
                            "1"
                        }
                        "送单" -> {
                            "2"
                        }
                        "预约单" -> {
                            "3"
                        }
                        else -> {
                            "0"
                        }
                    }
                )
            }
        }

        // With both selections, park i is paired with type i; an order matches when its
        // car_park_name contains the park and, unless the code is "0", its type_id equals the
        // code.
        if (sParks.size != 0 && types.size != 0) {
            for (i in sParks.indices) {
                for (j in orders.indices) {
                    if (types[i] == "0") {
                        if (orders[j].car_park_name.contains(sParks[i]))
                            newList.add(orders[j])
                    } else {
                        if (orders[j].car_park_name.contains(sParks[i]))
                            if (orders[j].type_id == types[i])
                                newList.add(orders[j])
                    }
                }
            }
            workAdapter.setList(newList)
        }
        // Matching uses contains, so a selected name that is part of a longer car park name also
        // matches; an order matching several selections is added once per match.
        if (sParks.size != 0 && types.size == 0) {
            for (i in sParks.indices) {
                for (j in orders.indices) {

                    if (orders[j].car_park_name.contains(sParks[i]))
                        newList.add(orders[j])

                }
            }
            workAdapter.setList(newList)
        }
        if (sParks.size == 0 && types.size != 0) {
            for (i in types.indices) {
                for (j in orders.indices) {
                    if (types[i] == "0") {
                        newList.add(orders[j])
                    } else {
                        if (orders[j].type_id == types[i])
                            newList.add(orders[j])
                    }
                }
            }
            workAdapter.setList(newList)
        }
    }

    /**
     * Filtered rows, rebuilt from scratch on each disposeList call.
     */
    private var newList: MutableList<OrderBean> = mutableListOf()
    /**
     * Refreshing resets the distance phase and index, the selected filters, the shown rows and the
     * accept flag.
     * This lets a new fetch start clean, and lets onError tell a failed list load from a failed
     * accept.
     */
    private fun resetList() {
        orders.clear()
        sNodeList.clear()
        eNodeList.clear()
        distances.clear()
        eDistances.clear()
        isStart = true
        dInt = 0
        sParks.clear()
        sTypes.clear()
        if (::filterTitles.isInitialized) {
            if (filterTitles.size > 0)
                filterTitles.clear()
        }
        newList.clear()
        // orders was just cleared, so this empties the visible list until the new response
        // arrives.
        workAdapter.setList(orders)
        flexBoxRv.visibility = View.GONE
        isAcceptOrder = false
    }

    private fun buildDistanceData() {
        for (i in 0 until orders.size) {
            val pNode = PNode()
            val sNode = PlanNode.withLocation(
                LatLng(
                    Constant.user_lat.toDouble(),
                    Constant.user_lng.toDouble()
                )
            )
            pNode.sNode = sNode
            val eNode = PlanNode.withLocation(
                LatLng(
                    orders[i].start_address_lat.toDouble(),
                    orders[i].start_address_lng.toDouble()
                )
            )
            pNode.eNode = eNode
            sNodeList.add(pNode)
        }
        for (i in 0 until orders.size) {
            val pNode = PNode()
            val sNode = PlanNode.withLocation(
                LatLng(
                    Constant.user_lat.toDouble(),
                    Constant.user_lng.toDouble()
                )
            )
            pNode.sNode = sNode
            val eNode = PlanNode.withLocation(
                LatLng(
                    orders[i].end_address_lat.toDouble(),
                    orders[i].end_address_lng.toDouble()
                )
            )
            pNode.eNode = eNode
            eNodeList.add(pNode)
        }
    }

    /**
     * Shared by both phases: position of the next search, reset to 0 between phases and by
     * resetList.
     */
    private var dInt = 0
    /**
     * Starts one biking search for order i in the current phase; when i is not below length
     * nothing is sent, so with zero orders the chain never starts.
     */
    private fun getBDDistance(i: Int, length: Int) {
        if (isStart) {
            if (i < length) {
                mPlanSearch.bikingSearch(BikingRoutePlanOption()
                    .from(sNodeList[i].sNode)
                    .to(sNodeList[i].eNode).ridingType(1)
                )
            }
        } else {
            if (i < length) {
                mPlanSearch.bikingSearch(BikingRoutePlanOption()
                    .from(eNodeList[i].sNode)
                    .to(eNodeList[i].eNode).ridingType(1)
                )
            }
        }

    }

    private lateinit var navDialog: Dialog
    private lateinit var mapRv: RecyclerView
    private lateinit var mapAdapter: MapItemAdapter
    private var maps: List<String>? = null
    /**
     * Builds a bottom dialog listing the map apps found by ExternalMapAppUtil; a name containing
     * "高德" selects type 1, any other selects type 2.
     */
    private fun initNavDialog() {
        navDialog = activity!!.createDialog(
            R.layout.map_dialog_layout, 1.0, Gravity.BOTTOM
        )
        mapRv = navDialog.findViewById(R.id.mapDialogRv)
        mapAdapter = MapItemAdapter(App.mInstance, R.layout.map_dialog_item)
        mapRv.layoutManager = LinearLayoutManager(App.mInstance)
        mapRv.addItemDecoration(DividerItemDecoration(App.mInstance, DividerItemDecoration.VERTICAL))
        mapRv.adapter = mapAdapter
        maps = ExternalMapAppUtil.getMapApps(App.mInstance)
        mapAdapter.setList(maps)
        mapAdapter.setOnItemClickListener { adapter, view, position ->
            toMap(if (maps!![position].contains("高德")) 1 else 2)
        }
    }

    /**
     * Type 1 converts Baidu coordinates before handing them to the other map app; type 2 passes
     * the stored coordinate strings unchanged. The dialog is dismissed afterwards in both cases.
     */
    private fun toMap(type: Int) {
        // pos is set by the item click before the dialog is shown, so it refers to the order the
        // tapped row shows.
        if (type == 1) {
            // Each converted pair is passed element 1 first, then element 0.
            val startAddress = ExternalMapAppUtil.bdToGaoDe(
                orders[pos].start_address_lat.toDouble(),
                orders[pos].start_address_lng.toDouble()
            )
            val endAddress = ExternalMapAppUtil.bdToGaoDe(
                orders[pos].end_address_lat.toDouble(),
                orders[pos].end_address_lng.toDouble()
            )
            ExternalMapAppUtil.goToGaoDeMap(
                activity!!,
                orders[pos].start_address,
                startAddress[1].toString(),//高德地图经度和经度和坐标系跟百度地图不一样，所以需要转化
                startAddress[0].toString(),
                orders[pos].end_address,
                endAddress[1].toString(),
                endAddress[0].toString(),
                "滇约骑手"
            )
        } else {
            ExternalMapAppUtil.goToBaiduMap(
                activity!!,
                orders[pos].start_address,
                orders[pos].start_address_lat,
                orders[pos].start_address_lng,
                orders[pos].end_address,
                orders[pos].end_address_lat,
                orders[pos].end_address_lng
            )
        }
        navDialog.dismiss()
    }

    /**
     * Every resume scrolls to the top and reloads, so the list and distances are refreshed each
     * time the fragment comes back.
     */
    override fun onResume() {
        super.onResume()
        if (isFirst) {
            isFirst = false
        }
        rvWork.smoothScrollToPosition(0)
        refreshLayoutWork.autoRefresh()
    }

    /**
     * Sends the driver id (empty when there is no user info), list type "1" and the rider's
     * coordinates as body parts.
     */
    private fun getData() {
        worksViewModel.getNewOrderList(
            mutableMapOf(
                "driver_id" to createBodyPart(App.userInfoBean?.id ?: ""),
                "list_type" to createBodyPart("1"),
                "user_lat" to createBodyPart(Constant.user_lat),
                "user_lng" to createBodyPart(Constant.user_lng)
            )
        )
    }

    /**
     * After a failed accept the list is reloaded; otherwise the spinner is just stopped.
     */
    override fun onError(throwable: Throwable) {
        super.onError(throwable)
        if (isAcceptOrder) {
            refreshLayoutWork.autoRefresh()
        }
        else {
            refreshLayoutWork.finishRefresh()
        }
    }

    private fun initAdapter() {
        workAdapter = NewWorkAdapter(App.mInstance, R.layout.item_work_layout)
        rvWork.layoutManager = LinearLayoutManager(App.mInstance)
        rvWork.adapter = workAdapter
        workAdapter.setEmptyView(R.layout.adapter_empty_layout)
        // Only the accept button and the navigation area report child clicks.
        workAdapter.addChildClickViewIds(
            R.id.tvQd,
            R.id.llNewWorkNavTo
        )
        workAdapter.setOnItemChildClickListener { adapter, view, position ->
            // 当正在刷新时，点击不响应
            if (refreshLayoutWork.isRefreshing)
                return@setOnItemChildClickListener
            // Accounts with userType -1 get a toast and no action.
            if (App.userType == -1){
                toast("该账号没有权限操作")
                return@setOnItemChildClickListener
            }
            // The shown item may come from newList, so its index is looked up in orders rather
            // than using the row position.
            pos = orders.indexOf(workAdapter.getItem(position))
            when (view.id) {
                R.id.llNewWorkNavTo -> {
                    navDialog.show()
                }
                R.id.tvQd -> {
                    // Marks the pending request as an accept so onError knows to refresh; loading
                    // is hidden by the accept observer on success.
                    isAcceptOrder =true
                    showLoadingView()
                    acceptOrderViewModel.acceptOrder(
                        mutableMapOf(
                            "driver_id" to createBodyPart(App.userInfoBean?.id!!),
                            "order_id" to createBodyPart(orders[pos].id)
                        )
                    )

                }
            }
        }
    }

    /**
     * Drops the order, node, distance and filter data held by this fragment.
     */
    override fun onDestroy() {
        super.onDestroy()
        orders.clear()
        maps = null
        sNodeList.clear()
        eNodeList.clear()
        distances.clear()
        eDistances.clear()
        parks.clear()
        types.clear()
    }
}
