/*
 * Drop-down filter panel with two single-choice chip groups, car parks and order types, each a
 * FlowLayout built from a FilterBean list. Callers fill it with setCarParkData and
 * setOrderTypeData, which both must run before Reset can rebuild it, then open it with showAt. A
 * chip tap restyles its group and records that chip's text as the group's only selection. Sure
 * posts both selections as a FilterEvent on Bus, and Reset rebuilds the chips and posts a reset
 * event. Constant.selectStatus picks the event key: 1 and 2 select the ONE and TWO keys, and any
 * other value selects the plain key.
 */
package com.dy.rider.dialog

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.PopupWindow
import android.widget.TextView
import com.dy.rider.R
import com.dy.rider.bean.FilterBean
import com.dy.rider.eventbus.Bus
import com.dy.rider.eventbus.FilterEvent
import com.dy.rider.eventbus.SELECT_FILTER
import com.dy.rider.eventbus.SELECT_FILTER_ONE
import com.dy.rider.eventbus.SELECT_FILTER_ONE_RESET
import com.dy.rider.eventbus.SELECT_FILTER_RESET
import com.dy.rider.eventbus.SELECT_FILTER_TWO
import com.dy.rider.eventbus.SELECT_FILTER_TWO_RESET
import com.dy.rider.http.Constant
import com.dy.rider.utils.toast
import com.dy.rider.widget.FlowLayout
import me.jessyan.autosize.utils.AutoSizeUtils

class FilterPop(var mContext: Context, private val layoutId: Int) : PopupWindow() {

    /**
     * These hold the selected chip text per group, at most one entry each. Chips shown as
     * preselected through isClick are styled but not added here.
     */
    private var sParks= mutableListOf<String>()
    private var sTypes= mutableListOf<String>()

    private lateinit var fwCarPark: FlowLayout
    private lateinit var fwOrderType: FlowLayout
    private lateinit var tagView: View
    private lateinit var tvFilterReset: TextView
    private lateinit var tvFilterSure: TextView
    private lateinit var carParks: List<FilterBean>
    private lateinit var orderTypes: List<FilterBean>
    private lateinit var view: View
    private lateinit var fwCarParkListener: View.OnClickListener
    private lateinit var fwOrderTypeListener: View.OnClickListener
    private lateinit var tvItem: TextView

    init {
        // Inflated with a null parent, so the layout root's own layout params are ignored. The
        // width is full-screen, and the height is set later in showAt.
        contentView = LayoutInflater.from(mContext).inflate(layoutId, null)
        width = WindowManager.LayoutParams.MATCH_PARENT
        isFocusable = false
        isOutsideTouchable = false
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        initView()
    }

    private fun initView() {
        fwCarPark = contentView.findViewById(R.id.fwCarPark)
        fwOrderType = contentView.findViewById(R.id.fwOrderType)
        tagView = contentView.findViewById(R.id.tagView)
        tvFilterReset = contentView.findViewById(R.id.tvFilterReset)
        tvFilterSure = contentView.findViewById(R.id.tvFilterSure)
        // Since the window is neither focusable nor outside-touchable, tapping the tagView area is
        // how the user closes the panel without choosing.
        tagView.setOnClickListener { dismiss() }
        setOnDismissListener { }
        tvFilterReset.setOnClickListener {
            reset()
            // Reset posts its event with true as the payload, whether or not anything was
            // selected.
            Bus.post(when(Constant.selectStatus){
                1->SELECT_FILTER_ONE_RESET
                2->SELECT_FILTER_TWO_RESET
                else->SELECT_FILTER_RESET
            },true)
        }
        tvFilterSure.setOnClickListener {
            // Sure needs a chip picked in at least one group. Otherwise it shows a toast and the
            // panel stays open.
            if (sParks.size == 0 && sTypes.size == 0) {
                mContext.toast("请选择筛选条件~")
                return@setOnClickListener
            } else {
                Bus.post(when(Constant.selectStatus){
                    1->SELECT_FILTER_ONE
                    2->SELECT_FILTER_TWO
                    else->SELECT_FILTER
                }, FilterEvent(sParks, sTypes))
            }
            dismiss()
        }
        // Single choice: a tap clears the group's selection, highlights only the tapped chip and
        // adds its text. For example, with three chips, tapping the second turns chips 0 and 2 bfc
        // and chip 1 ff6, and sParks becomes that chip's text. Tapping the same chip again keeps
        // it selected.
        fwCarParkListener = View.OnClickListener {
            sParks.clear()
            for(index in 0 .. (fwCarPark.childCount-1)){
                // Each child is cast to TextView and compared with the clicked view. This only
                // works when the item layout's root view is the tvFilter TextView itself, since
                // the listener is set on tvFilter while the root is what gets added.
                val textView=fwCarPark.getChildAt(index) as TextView
                textView.setBackgroundResource(if (it == textView) R.drawable.bg_ff6_border else R.drawable.bg_bfc_border)
                textView.setTextColor(mContext.resources.getColor(if (it == textView) R.color.color_ff6 else R.color.color_bfc))
                if(it==textView){
                    sParks.add(textView.text.toString())
                }
            }
        }
        // Same single-choice logic for the order-type group, filling sTypes.
        fwOrderTypeListener = View.OnClickListener {
            sTypes.clear()
            for(index in 0 .. (fwOrderType.childCount-1)){
                val textView=fwOrderType.getChildAt(index) as TextView
                textView.setBackgroundResource(if (it == textView) R.drawable.bg_ff6_border else R.drawable.bg_bfc_border)
                textView.setTextColor(mContext.resources.getColor(if (it == textView) R.color.color_ff6 else R.color.color_bfc))
                if(it==textView){
                    sTypes.add(textView.text.toString())
                }
            }
        }
    }

    /**
     * This appends rather than replaces, so calling it twice doubles the chips; reset therefore
     * removes all views first. The starting style comes from each bean's isClick flag. The click
     * listener must already exist, which init guarantees by calling initView.
     */
    fun setCarParkData(carParks: List<FilterBean>) {
        this.carParks = carParks
        for (index in carParks.indices) {
            view = View.inflate(mContext, R.layout.filter_adapter_item_layout, null)
            tvItem = view.findViewById(R.id.tvFilter)
            tvItem.setBackgroundResource(
                if (carParks[index].isClick)
                    R.drawable.bg_ff6_border
                else
                    R.drawable.bg_bfc_border)
            tvItem.setTextColor(
                mContext.resources.getColor(
                    if (carParks[index].isClick) R.color.color_ff6
                    else R.color.color_bfc))
            tvItem.text = carParks[index].title
            tvItem.setOnClickListener(fwCarParkListener)
            fwCarPark.addView(view)
        }
    }

    fun setOrderTypeData(orderTypes: List<FilterBean>) {
        this.orderTypes = orderTypes
        for (index in orderTypes.indices) {
            view = View.inflate(mContext, R.layout.filter_adapter_item_layout, null)
            tvItem = view.findViewById(R.id.tvFilter)
            tvItem.setBackgroundResource(
                if (orderTypes[index].isClick)
                    R.drawable.bg_ff6_border else R.drawable.bg_bfc_border)
            tvItem.setTextColor(
                mContext.resources.getColor(
                    if (orderTypes[index].isClick) R.color.color_ff6 else R.color.color_bfc))
            tvItem.text = orderTypes[index].title
            tvItem.setOnClickListener(fwOrderTypeListener)
            fwOrderType.addView(view)
        }
    }

    fun showAt(view: View, vp: View) {
        // Height is vp's measured height plus 64dp converted to pixels. For example, 500px plus
        // 128px at a density of 2 gives 628px. If vp has not been measured yet, only the 64dp
        // remains.
        height = vp.measuredHeight + AutoSizeUtils.dp2px(mContext, 64f)
        showAsDropDown(view)
    }

    /**
     * Both data setters must have run first, or the lateinit lists throw. Clears the choice, and
     * rebuilding restores each chip's isClick styling.
     */
    private fun reset() {
        sParks.clear()
        sTypes.clear()
        fwCarPark.removeAllViews()
        fwOrderType.removeAllViews()
        setCarParkData(carParks)
        setOrderTypeData(orderTypes)
    }

}
