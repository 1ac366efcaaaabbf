/*
 * Runs the rider's work screen, which has three task pages in a ViewPager linked to a sliding tab
 * bar, a bottom dialog for going online or offline, and a filter popup. Selecting a page restyles
 * the tab titles, saves the page index in Constant.selectStatus and closes the popup. Event-bus
 * messages update the counts in the tab titles and fill the popup's park and order-type lists.
 * Choosing a status either shows the pager or swaps it for the offline layout, then posts an
 * ONLINE event. A single instance is shared through the companion object, so onDestroy empties the
 * lists it keeps.
 */
package com.dy.rider.ui.fragment

import android.app.Dialog
import android.graphics.Typeface
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.viewpager.widget.ViewPager
import com.dy.rider.App
import com.dy.rider.R
import com.dy.rider.adapter.ViewpagerAdapter
import com.dy.rider.base.BaseVMFragment
import com.dy.rider.bean.FilterBean
import com.dy.rider.bean.FragmentItem
import com.dy.rider.dialog.FilterPop
import com.dy.rider.eventbus.StatusChange
import com.dy.rider.eventbus.TabTitle
import com.dy.rider.eventbus.FILTER_PARKS
import com.dy.rider.eventbus.FILTER_TYPES
import com.dy.rider.eventbus.ONLINE
import com.dy.rider.eventbus.TAB_TITLE
import com.dy.rider.http.Constant
import com.dy.rider.utils.createDialog
import com.dy.rider.utils.toast
import com.flyco.tablayout.SlidingTabLayout
import com.jeremyliao.liveeventbus.LiveEventBus

class WorkFragment : BaseVMFragment() {

    private val fragmentItems = mutableListOf<FragmentItem>()
    private lateinit var pagerAdapter: ViewpagerAdapter
    /**
     * Text for tvWorkStatus; it is set before every switchStatus call, because that call reads it.
     */
    private var tempText = "上线"
    /**
     * 0 means online and 1 means offline; it decides which StatusChange the dialog posts.
     */
    private var offLineStatus = 0
    private lateinit var dialog: Dialog
    private lateinit var upLine: TextView
    private lateinit var offLine: TextView
    private lateinit var close: TextView
    /**
     * The three dialog views, added by initStatusDialog; click listeners are attached to them in
     * onViewCreated.
     */
    private val tvList = mutableListOf<TextView>()
    /**
     * Park filter entries; the popup opens only once this holds at least one item.
     */
    private var parks = mutableListOf<FilterBean>()
    private var types = mutableListOf<FilterBean>()
    private lateinit var filterPop: FilterPop

    override fun getLayout(): Int {
        return R.layout.fragment_work_layout
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A rebuilt view starts its three pages afresh.
        fragmentItems.clear()

        val newWorksFragment = NewWorksFragment()
        fragmentItems.add(FragmentItem("新任务", newWorksFragment))

        val goodsFragment = UnClaimGoodsFragment()
        fragmentItems.add(FragmentItem("待取货", goodsFragment))

        val unDeliveryFragment = UnDeliveryFragment()
        fragmentItems.add(FragmentItem("待送达", unDeliveryFragment))


        // childFragmentManager makes the pages children of this fragment; context!! throws if the
        // fragment is not attached.
        pagerAdapter = ViewpagerAdapter(context!!, childFragmentManager, fragmentItems)
        requireView().findViewById<ViewPager>(R.id.vp).adapter = pagerAdapter
        // All three pages keep their views, so their observers are registered once.
        requireView().findViewById<ViewPager>(R.id.vp).offscreenPageLimit = 2

        requireView().findViewById<SlidingTabLayout>(R.id.tabLayout).setViewPager(requireView().findViewById<ViewPager>(R.id.vp))

        initStatusDialog()
        // The page listener is added later and does not fire for the first page, so tab 0 gets its
        // selected style here by hand.
        requireView().findViewById<ViewPager>(R.id.vp).currentItem = 0
        requireView().findViewById<SlidingTabLayout>(R.id.tabLayout).getTitleView(0).run {
            setTextSize(20F)
            setTypeface(Typeface.DEFAULT_BOLD)
        }

        //翻页时放大并加粗选中的标签文字，其余恢复
        requireView().findViewById<ViewPager>(R.id.vp).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // position is 0 to 2; an open filter popup is dismissed when the page changes.
            override fun onPageSelected(position: Int) {
                Constant.selectStatus = position
                requireView().findViewById<SlidingTabLayout>(R.id.tabLayout).run {
                    for (i in 0 until tabCount) {
                        if (position == i) {
                            if (::filterPop.isInitialized && filterPop.isShowing)
                                filterPop.dismiss()

                            requireView().findViewById<SlidingTabLayout>(R.id.tabLayout).getTitleView(position).run {
                                setTextSize(20F)
                                setTypeface(Typeface.DEFAULT_BOLD)
                            }

                        } else {
                            requireView().findViewById<SlidingTabLayout>(R.id.tabLayout).getTitleView(i).run {
                                setTextSize(16F)
                                setTypeface(Typeface.DEFAULT)
                            }
                        }
                    }
                }
            }
        })

        requireView().findViewById<LinearLayout>(R.id.llSetWorkStatus).setOnClickListener {
            // initStatusDialog has already assigned dialog, so the lateinit is set by the time
            // this listener can run.
            dialog.show()
        }
        // This button on the offline layout brings the rider back online with the label, pager and
        // event that the dialog's online choice uses.
        requireView().findViewById<TextView>(R.id.tvOfflineUp).setOnClickListener {
            tempText = "上线"
            switchStatus(false)
            offLineStatus = 0
            LiveEventBus.get(ONLINE, StatusChange.upLine::class.java).post(StatusChange.upLine())
        }

        // tvList is only filled because initStatusDialog ran above; called any earlier, this loop
        // would find an empty list and attach no listeners.
        tvList.forEach {
            it.setOnClickListener { view ->
                when (view) {
                    upLine -> {
                        tempText = it.text.toString()
                        switchStatus(false)
                        offLineStatus = 0
                    }
                    offLine -> {
                        tempText = it.text.toString()
                        switchStatus(true)
                        offLineStatus = 1
                    }
                    close -> {
                        // Close leaves the status unchanged; the event below repeats it.
                    }
                }
                LiveEventBus.get(ONLINE, StatusChange::class.java)
                    .post(if (offLineStatus == 0) StatusChange.upLine() else StatusChange.offLine())
                dialog.dismiss()
            }
        }

        initEventBus()

        filterPop = FilterPop(App.mInstance, R.layout.pop_filter_layout)
        requireView().findViewById<ImageView>(R.id.ivWorkFilter).setOnClickListener {
            if (App.userType == -1) {
                toast("该账号没有权限操作")
                return@setOnClickListener
            }

            if (filterPop.isShowing)
                filterPop.dismiss()
            else {
                if (parks.size > 0)
                    filterPop.showAt(requireView().findViewById<LinearLayout>(R.id.llContent), requireView().findViewById<ViewPager>(R.id.vp))
            }
        }
    }

    private fun initEventBus() {
        LiveEventBus.get(TAB_TITLE, TabTitle::class.java).observe(viewLifecycleOwner, Observer {
            // Only positions 1 and 2 show a count; for example, number 3 at position 1 gives
            // "待取货(3)", and number 0 gives the plain label. Any other position writes an empty
            // title.
            val text = when (it.position) {
                1 -> {
                    if (it.number == 0)
                        "待取货"
                    else
                        "待取货(${it.number})"
                }
                2 -> {
                    if (it.number == 0)
                        "待送达"
                    else
                        "待送达(${it.number})"
                }
                else -> ""
            }
            requireView().findViewById<SlidingTabLayout>(R.id.tabLayout).getTitleView(it.position).text = text
        })
        // Each element is cast to String, and a non-String element throws ClassCastException. New
        // entries are added after the existing ones, and the whole list is then passed to the
        // popup.
        LiveEventBus.get(FILTER_PARKS, List::class.java).observe(viewLifecycleOwner, Observer {
            val size = it.size
            for (i in 0 until size) {
                parks.add(FilterBean(it[i] as String))
            }
            filterPop.setCarParkData(parks)
        })
        // Handles order types the same way as parks, but nothing checks the size of this list
        // before the popup opens.
        LiveEventBus.get(FILTER_TYPES, List::class.java).observe(viewLifecycleOwner, Observer {
            val size = it.size
            for (i in 0 until size) {
                types.add(FilterBean(it[i] as String))
            }
            filterPop.setOrderTypeData(types)
        })
    }


    private fun switchStatus(isOffLine: Boolean) {
        // true hides the pager and shows ilOffLine, and false does the opposite; the label is
        // always refreshed from tempText.
        requireView().findViewById<ViewPager>(R.id.vp).visibility = if (isOffLine) View.GONE else View.VISIBLE
        requireView().findViewById<View>(R.id.ilOffLine).visibility = if (isOffLine) View.VISIBLE else View.GONE
        requireView().findViewById<TextView>(R.id.tvWorkStatus).text = tempText
    }


    private fun initStatusDialog() {
        // activity!! throws if the fragment is not attached; the three lookups below need
        // dialog_set_status to contain these ids.
        dialog = createDialog(activity!!, R.layout.dialog_set_status, 1.0, Gravity.BOTTOM)
        upLine = dialog.findViewById(R.id.statusUpLine)
        offLine = dialog.findViewById(R.id.statusOffLine)
        close = dialog.findViewById(R.id.statusClose)
        tvList.run {
            add(upLine)
            add(offLine)
            add(close)
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        // The companion keeps one shared instance. Clearing here stops these lists from carrying
        // over into the next use.
        fragmentItems.clear()
        parks.clear()
        types.clear()
    }

    companion object {
        /**
         * The instance is built the first time it is read, with the lock ensuring that concurrent
         * callers all get the same object.
         */
        val mInstance: WorkFragment by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            WorkFragment()
        }
    }
}
