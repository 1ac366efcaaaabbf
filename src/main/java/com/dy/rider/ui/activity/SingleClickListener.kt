/*
 * Debounced handler for the order detail action. A click acts only if more than time ms have
 * passed since lastClickTime, or if the target is Checkable. It then sets Constant.detail and
 * branches on flow_driver_type: 1 and 2 call orderCheck with is_begin "1" or "0", and 3 calls
 * orderCheckPick. For 4, it shows pwdDialog when direction_type is "2" and warnDialog otherwise.
 */
package com.dy.rider.ui.activity

import android.view.View
import android.widget.Checkable

import com.dy.rider.App
import com.dy.rider.http.Constant
import com.dy.rider.utils.lastClickTime

class SingleClickListener(
    private val target: View, //点击的控件
    private val time: Long, //短时间
    private val activity: OrderDetailActivity,
) : View.OnClickListener {
    override fun onClick(view: View?) {
        val currentTime = System.currentTimeMillis()
        // With time 1000, clicks at 5000 and 5600 ms act once, and a click at 6100 acts again
        // because 6100 − 5000 > 1000. The stamp lives in utils, so all instances share it.
        if (currentTime - lastClickTime > time || target is Checkable) {
            lastClickTime = currentTime
            Constant.detail = true
            if (activity.orderDetailBean.flow_driver_type == "1") {
                activity.showLoadingView()
                // App.userInfoBean must already be set, or the !! throws.
                activity.worksViewModel.orderCheck(
                    mutableMapOf(
                        "driver_id" to activity.createBodyPart(App.userInfoBean?.id!!),
                        "order_id" to activity.createBodyPart(activity.orderDetailBean.id),
                        "is_begin" to activity.createBodyPart("1")
                    )
                )
            }
            if (activity.orderDetailBean.flow_driver_type == "2") {
                activity.showLoadingView()
                activity.worksViewModel.orderCheck(
                    mutableMapOf(
                        "driver_id" to activity.createBodyPart(App.userInfoBean?.id!!),
                        "order_id" to activity.createBodyPart(activity.orderDetailBean.id),
                        "is_begin" to activity.createBodyPart("0")
                    )
                )
            }
            if (activity.orderDetailBean.flow_driver_type == "3") {
                activity.showLoadingView()
                activity.worksViewModel.orderCheckPick(
                    activity.createBodyPart(activity.orderDetailBean.id),
                )
            }
            if (activity.orderDetailBean.flow_driver_type == "4") {
                if (activity.orderDetailBean.direction_type == "2") {
                    activity.pwdDialog.show()
                } else {
                    activity.warnDialog?.show()
                }
            }
        }
    }
}
