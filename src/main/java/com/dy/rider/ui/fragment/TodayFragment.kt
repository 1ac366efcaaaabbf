/*
 * Shows today's order statistics: totals for finished and cancelled orders, distance, duration and
 * update time, plus two lists of finished and cancelled orders. On view creation it builds the
 * view model, asks for data for the current time and observes the statistics LiveData, which fills
 * the text views and both adapters. A String posted on the TIME_FORMATTER bus triggers a reload
 * for that time. A failed request zeroes everything. Two tabs switch which list is visible.
 */
package com.dy.rider.ui.fragment

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.dy.rider.App
import com.dy.rider.R
import com.dy.rider.adapter.ToDayAdapter
import com.dy.rider.adapter.TodayCancelAdapter
import com.dy.rider.base.BaseVMFragment
import com.dy.rider.bean.Cancel
import com.dy.rider.bean.Fulfill
import com.dy.rider.ui.activity.UserOrderDetailActivity
import com.dy.rider.utils.longTimeFormatter
import com.dy.rider.utils.start
import com.dy.rider.viewModel.TodayViewModel
import com.dy.rider.eventbus.TIME_FORMATTER
import com.jeremyliao.liveeventbus.LiveEventBus
import kotlinx.android.synthetic.main.fragment_today_layout.view.*

class TodayFragment : BaseVMFragment() {
    private lateinit var orderViewModel: TodayViewModel
    private lateinit var toDayAdapter: ToDayAdapter
    private lateinit var todayCancelAdapter: TodayCancelAdapter
    // Copies of the last response's lists; item clicks look up the tapped order here by adapter
    // position.
    private lateinit var fullList: MutableList<Fulfill>
    private lateinit var cancelList: MutableList<Cancel>
    companion object {
        fun newInstance(): TodayFragment {
            val fragment = TodayFragment()
            return fragment
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        orderViewModel = createViewModel()
        // initData registers observers before the adapters exist. LiveData only delivers once the
        // view lifecycle is at least STARTED, which comes after initAdapter has run.
        initData()
        initAdapter()
        initView()
    }

    private fun initData() {
        // The loading view stays up until either a statistics response arrives or onError hides
        // it.
        requireView().loadView.visibility = View.VISIBLE
        loadData(longTimeFormatter(System.currentTimeMillis()))
        orderViewModel.orderStatisticsBean.observe(viewLifecycleOwner, Observer {
            hideLoadingView()
            requireView().loadView.visibility = View.GONE
            requireView().tvTodayFullOrder.text = it.order_num.finish
            requireView().tvTodayCancelOrder.text = it.order_num.cancel
            requireView().tvTodayDistanceOrder.text = it.order_num.distance.toString()
            requireView().tvTodayDurationOrder.text = it.order_num.distance_time.toString()
            requireView().tvTodayUpdateTime.text = it.order_num.update_str
            // An empty list from the response is swapped for a new empty mutable list before it
            // reaches the adapter.
            toDayAdapter.setList(if (it.order_list.fulfill.isNotEmpty()) it.order_list.fulfill else mutableListOf())
            todayCancelAdapter.setList(if (it.order_list.cancel.isNotEmpty()) it.order_list.cancel else mutableListOf())
            // Reassigned on every response, so click positions always match what the adapters
            // currently show.
            fullList = it.order_list.fulfill.toMutableList()
            cancelList = it.order_list.cancel.toMutableList()
        })
        // Each time string posted on the bus re-runs the request for that time and reuses the same
        // statistics observer.
        LiveEventBus.get(TIME_FORMATTER, String::class.java)
            .observe(viewLifecycleOwner, Observer {
                showLoadingView()
                loadData(it)
            })
    }

    private fun loadData(time: String) {
        orderViewModel.getOrderEveryDay(createBodyPart(time))
    }

    // After a failed request, the screen is hidden from loading and every figure drops to zero,
    // rather than keeping stale values.
    override fun onError(throwable: Throwable) {
        super.onError(throwable)
        requireView().loadView.visibility = View.GONE
        resetData()
    }

    private fun resetData() {
        // The lists are only set once the first statistics response has arrived
        if (this::fullList.isInitialized) {
            fullList.clear()
            toDayAdapter.setList(fullList)
        }
        if (this::cancelList.isInitialized) {
            cancelList.clear()
            todayCancelAdapter.setList(cancelList)
        }
        // Unlike the normal response path, these zeros and the placeholder text are fixed here,
        // not taken from data.
        requireView().tvTodayFullOrder.text = "0"
        requireView().tvTodayCancelOrder.text = "0"
        requireView().tvTodayDistanceOrder.text = "0"
        requireView().tvTodayDurationOrder.text = "0"
        requireView().tvTodayUpdateTime.text = "暂无数据更新"
    }

    private fun initAdapter() {
        toDayAdapter = ToDayAdapter(R.layout.adapter_user_order_detail_layout)
        requireView().rvUserOrder.layoutManager = LinearLayoutManager(App.mInstance)
        requireView().rvUserOrder.adapter = toDayAdapter
        // Clicks can only hit rows that exist, and rows only appear after a response has also set
        // fullList, so the lookup happens after initialization.
        toDayAdapter.setOnItemClickListener { _, _, position ->
            start(
                this@TodayFragment,
                UserOrderDetailActivity::class.java,
                mapOf("fulfill" to fullList[position])
            )
        }
        // Same setup as the finished list, but it indexes cancelList and passes the order under
        // the "cancel" key.
        todayCancelAdapter = TodayCancelAdapter(R.layout.adapter_tody_cancel_layout)
        requireView().rvUserOrderCancel.layoutManager = LinearLayoutManager(App.mInstance)
        requireView().rvUserOrderCancel.adapter = todayCancelAdapter
        todayCancelAdapter.setOnItemClickListener { _, _, position ->
            start(
                this@TodayFragment,
                UserOrderDetailActivity::class.java,
                mapOf("cancel" to cancelList[position])
            )
        }
    }

    private fun initView() {
        // The two tabs are mutually exclusive: each click clears both styles, highlights itself
        // and shows only its own RecyclerView.
        requireView().tvTodayCompleted.setOnClickListener {
            resetSelected()
            requireView().tvTodayCompleted.setBackgroundResource(R.drawable.bg_6f3_corner_17)
            requireView().tvTodayCompleted.setTextColor(resources.getColor(R.color.color_ff6))
            requireView().rvUserOrder.visibility = View.VISIBLE
            requireView().rvUserOrderCancel.visibility = View.GONE
        }
        requireView().tvTodayCancel.setOnClickListener {
            resetSelected()
            requireView().tvTodayCancel.setBackgroundResource(R.drawable.bg_6f3_corner_17)
            requireView().tvTodayCancel.setTextColor(resources.getColor(R.color.color_ff6))
            requireView().rvUserOrder.visibility = View.GONE
            requireView().rvUserOrderCancel.visibility = View.VISIBLE
        }
    }

    // Returns both tabs to the unselected white background and grey text, so only the tab clicked
    // afterwards ends up highlighted.
    private fun resetSelected() {
        requireView().tvTodayCompleted.setBackgroundResource(R.color.color_fff)
        requireView().tvTodayCompleted.setTextColor(resources.getColor(R.color.color_969))
        requireView().tvTodayCancel.setTextColor(resources.getColor(R.color.color_969))
        requireView().tvTodayCancel.setBackgroundResource(R.color.color_fff)
    }

    override fun getLayout(): Int = R.layout.fragment_today_layout
}
