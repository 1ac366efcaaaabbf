/*
 * Shows monthly statistics in a list. Once the view exists, it sets up the view model and adapter,
 * requests the month data and observes the result; each result hides the loading view, shows the
 * list and fills the adapter. The latest list is also kept so that tapping an item opens
 * MonthDetailActivity, titled with that month's year_month.
 */
package com.dy.rider.ui.fragment

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.dy.rider.App
import com.dy.rider.R
import com.dy.rider.adapter.MonthAdapter
import com.dy.rider.base.BaseVMFragment
import com.dy.rider.bean.MonthStatisticsBean
import com.dy.rider.ui.activity.MonthDetailActivity
import com.dy.rider.utils.start
import com.dy.rider.viewModel.MonthViewModel
import kotlinx.android.synthetic.main.fragment_month_layout.*

class MonthFragment: BaseVMFragment() {

    companion object{
        fun newInstance(): MonthFragment{
            return MonthFragment()
        }
    }

    private lateinit var orderViewModel: MonthViewModel
    private lateinit var monthAdapter: MonthAdapter
    // Holds the list last passed to the adapter, so a clicked position points to the same item; it
    // is cleared in onDestroy.
    private var datas: List<MonthStatisticsBean>? = null
    override fun getLayout()=R.layout.fragment_month_layout

    override fun onError(throwable: Throwable) {
        super.onError(throwable)
        // Only the loading view is hidden here; the list's visibility is left unchanged.
        loadViewMonth.visibility = View.GONE
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        orderViewModel = createViewModel()
        monthAdapter = MonthAdapter(R.layout.adapter_month_item_layout)
        rvMonth.layoutManager = LinearLayoutManager(App.mInstance)
        rvMonth.adapter = monthAdapter
        // The position indexes datas, which matches the list last given to setList.
        monthAdapter.setOnItemClickListener{_,_,position->
            start(MonthDetailActivity::class.java, mapOf("title" to datas!![position].year_month))
        }
        initData()
    }

    private fun initData(){
        orderViewModel.getOrderForMonth()
        // Bound to viewLifecycleOwner, so the observer is removed when the view is destroyed, even
        // while the fragment itself lives on.
        orderViewModel.monthStatisticsBean.observe(viewLifecycleOwner, Observer {
            loadViewMonth.visibility = View.GONE
            rvMonth.visibility = View.VISIBLE
            datas = it
            monthAdapter.setList(it)
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        datas = null
    }
}
