/*
 * Shows the details of one order that arrives in the intent as a Fulfill or a Cancel parcelable.
 * initView stores whichever extras are present in the two fields, wires the back button and then
 * calls setView. setView copies the object's fields into one shared set of TextViews. For a Cancel
 * it also hides the pickup and delivery time rows and the consume-time text, swaps the status icon
 * and shows the cancel reason line.
 */
package com.dy.rider.ui.activity

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.dy.rider.R
import com.dy.rider.base.BaseActivity
import com.dy.rider.bean.Cancel
import com.dy.rider.bean.Fulfill
import com.gyf.immersionbar.ImmersionBar

class UserOrderDetailActivity : BaseActivity() {
    /**
     * Each field stays null unless its extra is present, and setView picks the layout from which
     * one is set.
     */
    private var fulfill: Fulfill? = null
    private var cancel: Cancel? = null

    override fun initView() {
        ImmersionBar.with(this)
            .fitsSystemWindows(true)
            .statusBarColor(R.color.color_fff)
            .statusBarDarkFont(true)
            .init()

        // Each extra is read twice, once only to test for null, so a missing extra leaves its
        // field null.
        if (intent.getParcelableExtra<Fulfill>("fulfill") != null) {
            fulfill = intent.getParcelableExtra("fulfill")
        }

        if (intent.getParcelableExtra<Cancel>("cancel") != null) {
            cancel = intent.getParcelableExtra<Cancel>("cancel")
        }

        findViewById<ImageView>(R.id.ivUserOrderDetailBack).setOnClickListener {
            finish()
        }

        setView()
    }

    private fun setView() {
        // This path fills ten views, including both time rows; the distance gets a unit suffix, so
        // 3.5 shows as "3.5 km".
        if (fulfill != null) {
            fulfill?.let {
                findViewById<TextView>(R.id.tvUserOrderDetailStartAddress).text =
                    it.start_address
                findViewById<TextView>(R.id.tvUserOrderDetailEndAddress).text =
                    it.end_address
                findViewById<TextView>(R.id.tvUserOrderDetailGoodsInfo).text =
                    it.order_name
                findViewById<TextView>(R.id.tvUserOrderDetailRemark).text =
                    it.remark
                findViewById<TextView>(R.id.tvUserOrderDetailOrderNum).text =
                    it.order_no
                findViewById<TextView>(R.id.tvUserOrderDetailQdTime).text =
                    it.accept_time
                findViewById<TextView>(R.id.tvUserOrderDetailJhTime).text =
                    it.km_driver_pickup_time_start
                findViewById<TextView>(R.id.tvUserOrderDetailSdTime).text =
                    it.km_driver_pickup_time_end
                findViewById<TextView>(R.id.tvUserOrderDetailDdInfo).text =
                    it.consume_time
                findViewById<TextView>(R.id.tvUserOrderDetailDistance).text =
                    "${it.km_pick_up_distance} km"
            }
        }

        // This block runs after the fulfill block, so if both extras arrive the shared views end
        // up holding the cancel values. It fills eight views and leaves the two time rows unset,
        // because they are hidden below.
        if (cancel != null) {

            cancel?.let {
                findViewById<TextView>(R.id.tvUserOrderDetailStartAddress).text =
                    it.start_address
                findViewById<TextView>(R.id.tvUserOrderDetailEndAddress).text =
                    it.end_address
                findViewById<TextView>(R.id.tvUserOrderDetailGoodsInfo).text =
                    it.order_name
                findViewById<TextView>(R.id.tvUserOrderDetailRemark).text =
                    it.remark
                findViewById<TextView>(R.id.tvUserOrderDetailOrderNum).text =
                    it.order_no
                findViewById<TextView>(R.id.tvUserOrderDetailQdTime).text =
                    it.accept_time
                findViewById<TextView>(R.id.tvUserOrderDetailDistance).text =
                    "${it.km_pick_up_distance} km"
                findViewById<TextView>(R.id.tvOrderDetailCancelReason).text =
                    "取消原因：${it.detail}"
            }

            // Hiding these rows also hides any time values the fulfill block wrote, so a cancelled
            // order never shows pickup or delivery times.
            findViewById<ConstraintLayout>(R.id.clJhTime).visibility = View.GONE
            findViewById<ConstraintLayout>(R.id.clOrderDetailSd).visibility = View.GONE
            findViewById<TextView>(R.id.tvUserOrderDetailDdInfo).visibility = View.GONE
            findViewById<ImageView>(R.id.ivUserOrderDetailStatus).setImageResource(R.mipmap.ic_canceled)

            // The reason view is only made visible on the cancel path; for a fulfilled order it
            // keeps the visibility the layout gives it.
            findViewById<TextView>(R.id.tvOrderDetailCancelReason).visibility = View.VISIBLE
        }
    }

    /**
     * Layout resource that this activity's views are looked up in.
     */
    override fun getLayout(): Int = R.layout.activity_user_order_detail
}
