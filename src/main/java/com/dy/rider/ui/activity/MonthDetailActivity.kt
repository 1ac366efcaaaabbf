/*
 * Shows a per-day breakdown for the period named by the title extra. initView styles the status
 * bar and sends the title to the view model as a request part. When the day list arrives, the
 * loading view is swapped for the list and the adapter is filled.
 */
package com.dy.rider.ui.activity

import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.dy.rider.App
import com.dy.rider.R
import com.dy.rider.adapter.MonthDayAdapter
import com.dy.rider.base.BaseVMActivity
import com.dy.rider.viewModel.MonthDayViewModel
import com.gyf.immersionbar.ImmersionBar
import kotlinx.android.synthetic.main.activity_month_detail.*

class MonthDetailActivity : BaseVMActivity() {
    override fun getLayout() = R.layout.activity_month_detail

    private lateinit var monthDayViewModel: MonthDayViewModel
    private lateinit var monthDayAdapter: MonthDayAdapter

    override fun initView() {
        ImmersionBar.with(this)
                .fitsSystemWindows(true)
                .statusBarColor(R.color.color_fff)
                .statusBarDarkFont(true)
                .init()


        ivMonthDayBack.setOnClickListener { finish() }

        monthDayViewModel = createViewModel<MonthDayViewModel>()

        // The caller must pass a title extra. It serves as both the header text and the request
        // value, and the !! below throws if it is missing.
        val title = intent.getStringExtra("title")

        monthDayAdapter = MonthDayAdapter(R.layout.adapter_month_for_day_layout)

        rvMonthDetail.layoutManager = LinearLayoutManager(App.mInstance)

        rvMonthDetail.adapter = monthDayAdapter

        tvMonthDetailTitle.text = "$title 数据"

        monthDayViewModel.getMonthOrderForDay(createBodyPart(title!!))

        // The list stays hidden behind the loading view until the first result arrives. Each
        // delivered list replaces the adapter's contents.
        monthDayViewModel.monthForDayBean.observe(this, Observer {
            rvMonthDetail.visibility = View.VISIBLE
            loadViewMonthDetail.visibility = View.GONE
            monthDayAdapter.setList(it)
        })
    }
}
