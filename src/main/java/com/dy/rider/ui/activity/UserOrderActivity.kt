/*
 * Shows the rider's orders under two tabs, a day view and a month view, each held in its own
 * fragment inside one container. Tab clicks go through switchFragment, which restyles the tab
 * header and shows one fragment while hiding the other. Each fragment is added on first use and
 * after that is only shown or hidden. Tapping the day tab while it is already showing opens a date
 * picker. The chosen date is posted on the event bus for listeners and written into the tab label.
 */
package com.dy.rider.ui.activity

import android.view.View

import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle

import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import com.dy.rider.R
import com.dy.rider.base.BaseActivity
import com.dy.rider.ui.fragment.MonthFragment
import com.dy.rider.ui.fragment.TodayFragment
import com.dy.rider.utils.timeFormatter
import com.dy.rider.eventbus.TIME_FORMATTER
import com.gyf.immersionbar.ImmersionBar
import com.jeremyliao.liveeventbus.LiveEventBus
import kotlinx.android.synthetic.main.activity_user_order.*

import java.util.Date

/**
 * @Description 查看订单
 */
class UserOrderActivity : BaseActivity(),View.OnClickListener {
    /**
     * Each fragment is created lazily once and reused, so switching tabs keeps its state. One the
     * fragment manager restored (after a rotation) is reused in place of a new one.
     */
    private val todayFragment: TodayFragment by lazy {
        supportFragmentManager.fragments.filterIsInstance<TodayFragment>().firstOrNull() ?: TodayFragment.newInstance()
    }
    private val monthFragment: MonthFragment by lazy {
        supportFragmentManager.fragments.filterIsInstance<MonthFragment>().firstOrNull() ?: MonthFragment.newInstance()
    }
    /**
     * Built once in initTimePickView and reused on each tap of the active day tab.
     */
    private lateinit var pvTime: TimePickerView

    override fun initView() {
        ImmersionBar.with(this).apply {
            fitsSystemWindows(true)
            statusBarColor(R.color.color_fff)
            statusBarDarkFont(true)
        }.init()
        // The day tab is the initial selection, so the day fragment is added before any click.
        switchFragment(0)
        userOrderBack.setOnClickListener(this)
        clToday.setOnClickListener(this)
        clMonth.setOnClickListener(this)
        initTimePickView()
    }

    private fun initTimePickView() {
        pvTime = TimePickerBuilder(this, object : OnTimeSelectListener {
            override fun onTimeSelect(date: Date, v: View?) { //选中事件回调
                // The chosen date is reduced to year-month-day text, and that same string is both
                // posted to listeners and shown in the tab label.
                val time = timeFormatter(date, "yyyy-MM-dd")
                LiveEventBus
                    .get(TIME_FORMATTER, String::class.java).post(time)
                tvToday.text = time
            }
        }).setSubmitColor(resources.getColor(R.color.color_163))
            .setCancelColor(resources.getColor(R.color.color_969))
            .build()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.userOrderBack -> finish()
            R.id.clToday -> {
                // A tap on the inactive day tab only switches to it; a tap while it is visible
                // opens the picker.
                if (todayFragment.isVisible) {
                    pvTime.show()
                } else {
                    switchFragment(0)
                }
            }
            R.id.clMonth -> switchFragment(1)
        }
    }

    /**
     * 隐藏显示Fragment
     */
    private fun switchFragment(pos: Int) {
        // Only 0 and 1 are handled; any other value leaves the screen unchanged.
        if (pos == 0) {
            todayView.visibility = View.VISIBLE
            monthView.visibility = View.GONE
            tvToday.setTextColor(resources.getColor(R.color.color_121))
            tvMonth.setTextColor(resources.getColor(R.color.color_969))
            // mutate gives this drawable its own state, so tinting it does not change other
            // drawables loaded from the same resource.
            val iconToday = DrawableCompat.wrap(
                ContextCompat.getDrawable(ivToday.context, R.drawable.ic_up)?.mutate()!!
            )
            // The arrow takes the highlight color while the day tab is selected and is greyed when
            // the month tab is selected.
            iconToday.setTint(resources.getColor(R.color.color_121))
            ivToday.setImageDrawable(iconToday)
            tvMonth.setTextColor(resources.getColor(R.color.color_969))
            loadFragment(todayFragment)
            hideFragment(monthFragment)
        }
        if (pos == 1) {
            todayView.visibility = View.GONE
            monthView.visibility = View.VISIBLE
            val iconToday = DrawableCompat.wrap(
                ContextCompat.getDrawable(ivToday.context, R.drawable.ic_up)?.mutate()!!
            )
            iconToday.setTint(resources.getColor(R.color.color_969))
            ivToday.setImageDrawable(iconToday)
            tvMonth.setTextColor(resources.getColor(R.color.color_121))
            tvToday.setTextColor(resources.getColor(R.color.color_969))
            loadFragment(monthFragment)
            hideFragment(todayFragment)
        }
    }

    /**
     * Adds the fragment on its first use with its lifecycle capped at RESUMED, and later only
     * shows it. The commit is applied asynchronously after this call returns.
     */
    private fun loadFragment(fragment: Fragment) {
        if (fragment.isAdded) {
            supportFragmentManager.beginTransaction()
                .show(fragment)
                .commit()
        } else {
            supportFragmentManager.beginTransaction().add(R.id.fvContent, fragment)
                .setMaxLifecycle(fragment, Lifecycle.State.RESUMED)
                .commit()
        }
    }


    private fun hideFragment(fragment: Fragment) {
        // A fragment not added yet is left alone, or it would stay hidden once added.
        if (!fragment.isAdded) return
        supportFragmentManager.beginTransaction()
            .hide(fragment).commit()
    }

    override fun getLayout() = R.layout.activity_user_order


}
