package com.dy.rider.ui.fragment

import android.Manifest
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.dy.rider.R
import com.dy.rider.bean.OrderBean
import com.dy.rider.bean.OrderContactBeanItem
import com.dy.rider.http.Constant
import com.dy.rider.ui.activity.ConfirmCargoInfoActivity
import com.dy.rider.utils.PermissionListener
import com.dy.rider.utils.calcTimeDiff
import com.dy.rider.utils.rePermissions
import com.dy.rider.utils.start
import com.dy.rider.utils.toast
import com.dy.rider.viewModel.WorksViewModel
import com.scwang.smart.refresh.layout.SmartRefreshLayout

/**
 * Lists orders awaiting pickup; row buttons open dialogs that act on the order at pos.
 */
class UnClaimGoodsFragment : WorkFragment() {
    private lateinit var warnDialog: Dialog
    private lateinit var navDialog: Dialog
    private lateinit var contactDialog: Dialog
    private lateinit var cancelReasonDialog: Dialog
    private lateinit var shipmentsDialog: Dialog
    private lateinit var tvConfirmContent: AppCompatTextView
    private lateinit var filterTitles: List<Any>
    private lateinit var worksViewModel: WorksViewModel

    private var fragmentTempAdapter: UnClaimGoodsAdapter? = null

    var pos = 0
    val pickOrders = mutableListOf<OrderBean>()
    val orderContacts = mutableListOf<OrderContactBeanItem>()

    /**
     * 身份证后四位：输入值与校验值
     */
    var idCard = ""
    var resultIdCard = ""

    private val itemChildClickListener: OnItemChildClickListener =
        OnItemChildClickListener { _, view, position ->
            // 列表刷新中不响应点击
            if (requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayoutWork).isRefreshing) return@OnItemChildClickListener
            // Dialogs opened below read pickOrders[pos], so the tapped row must be recorded before
            // any of them is shown.
            pos = position
            when (view.id) {
                R.id.llNavTo -> {
                    navDialog.show()
                }
                R.id.tvCancelTwo -> {
                    // Cancelling is refused once calcTimeDiff of accept_time is above 5; exactly 5
                    // still allows it.
                    if (calcTimeDiff(pickOrders[pos].accept_time) > 5) {
                        toast("已过期，不能取消~")
                        return@OnItemChildClickListener
                    }
                    cancelReasonDialog.show()
                }
                R.id.tvSureTwo -> {
                    Constant.detail = false
                    // Only flow_driver_type 1 to 3 set the prompt; any other value keeps the text
                    // from the previous confirm.
                    if (pickOrders[pos].flow_driver_type == 1) {
                        tvConfirmContent.text = "确定开始去取货？"
                    }
                    if (pickOrders[pos].flow_driver_type == 2) {
                        tvConfirmContent.text = "确定已到达取货地？"
                    }
                    if (pickOrders[pos].flow_driver_type == 3) {
                        tvConfirmContent.text = "确定已经取到货？"
                    }
                    warnDialog.show()
                }
                R.id.tvContactTwo -> {
                    // The contact dialog opens only after CALL_PHONE is granted; on refusal
                    // nothing is shown.
                    rePermissions(activity!!, arrayOf(arrayOf(Manifest.permission.CALL_PHONE)), object : PermissionListener {
                        override fun onSuccess() {
                            contactDialog.show()
                        }
                    })
                }
            }
        }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        worksViewModel = ViewModelProvider(this).get(WorksViewModel::class.java)
        // tvConfirmContent can only be looked up after the confirm dialog exists.
        warnDialog = getDialog(R.layout.dialog_confirm, true)
        tvConfirmContent = warnDialog.findViewById(R.id.tvConfirmContent)
        navDialog = getDialog(R.layout.dialog_navigation)

        // initAdapter calls requireView, so this must run once the fragment view is created.
        initAdapter()
        initOrderContactDialog()
        initReasonDialog()
        initShipmentsDialog()
        observe()
    }

    private fun initAdapter() {
        fragmentTempAdapter = UnClaimGoodsAdapter()
        // The adapter receives pickOrders itself, which resetList relies on when it clears and
        // re-sets the list.
        fragmentTempAdapter?.setList(pickOrders)
        fragmentTempAdapter?.setOnItemChildClickListener(itemChildClickListener)
        fragmentTempAdapter?.addChildClickViewIds(R.id.llNavTo, R.id.tvCancelTwo, R.id.tvSureTwo, R.id.tvContactTwo)
        requireView().findViewById<RecyclerView>(R.id.recyclerViewWork).adapter = fragmentTempAdapter
    }

    private fun initOrderContactDialog() {
        contactDialog = getDialog(R.layout.dialog_contact).apply {
            val contactAdapter = OrderContactAdapter(orderContacts)
            findViewById<RecyclerView>(R.id.recyclerViewContact).adapter = contactAdapter
            // 点击联系人后跳转拨号界面
            contactAdapter.setOnItemClickListener { _, _, position ->
                val intent = Intent(Intent.ACTION_DIAL)
                // Position indexes orderContacts, the same list the contact adapter displays.
                intent.data = Uri.parse("tel:" + orderContacts[position].value)
                startActivity(intent)
                dismiss()
            }
        }
    }

    private fun initReasonDialog() {
        cancelReasonDialog = getDialog(R.layout.dialog_cancel_reason_msgs)
        val editContent = cancelReasonDialog.findViewById<AppCompatEditText>(R.id.editContent)
        cancelReasonDialog.findViewById<View>(R.id.tvDismiss).setOnClickListener {
            cancelReasonDialog.dismiss()
        }
        cancelReasonDialog.findViewById<View>(R.id.tvConfirm).setOnClickListener {
            // Whitespace alone counts as a reason, since only an empty string is rejected.
            if (editContent.text.toString().isEmpty()) {
                toast("请填写取消原因~")
                return@setOnClickListener
            }
            cancelReasonDialog.dismiss()
            showLoadingView()
            // Order id and accept_time come from the row at pos when confirm is pressed.
            worksViewModel.cancelExpressOrder(
                mutableMapOf(
                    "order_id" to createBodyPart(pickOrders[pos].id),
                    "reason" to createBodyPart(editContent.text.toString()),
                    "accept_time" to createBodyPart(pickOrders[pos].accept_time)
                )
            )
            // Clears the reason, then reloads the list so the cancelled order leaves it.
            worksViewModel.cancelOrder.observe(this, Observer { response ->
                editContent.setText("")
                hideLoadingView()
                toast(response.msg)
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayoutWork).autoRefresh()
            })
        }
    }

    private fun initShipmentsDialog() {
        shipmentsDialog = getDialog(R.layout.dialog_shipments).apply {
            findViewById<View>(R.id.ivClose).setOnClickListener {
                dismiss()
            }
            // 校验身份证后四位，通过后进入确认货物信息
            findViewById<View>(R.id.tvConfirm).setOnClickListener {
                if (idCard.isEmpty()) {
                    toast("请输入身份证后四位")
                    return@setOnClickListener
                }
                // Both values must match exactly, with no trimming, before cargo confirmation
                // opens for this order.
                if (idCard.isNotEmpty() && idCard == resultIdCard) {
                    start(ConfirmCargoInfoActivity::class.java, mapOf("orderId" to pickOrders[pos].id))
                    dismiss()
                } else {
                    toast("身份证后四位不匹配")
                }
            }
        }
    }

    private fun observe() {
        worksViewModel.modifyOrderStatus.observe(this, Observer { response ->
            hideLoadingView()
            // The warn dialog is dismissed only if it exists and is showing, because a status
            // change may arrive while it is closed.
            if (this::warnDialog.isInitialized && warnDialog.isShowing) {
                warnDialog.dismiss()
            }
            toast(response.msg)
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayoutWork).autoRefresh()
        })
    }

    fun resetList() {
        // filterTitles is lateinit, so it is replaced only after its first assignment to avoid an
        // access error.
        if (this::filterTitles.isInitialized) {
            filterTitles = mutableListOf()
        }
        pickOrders.clear()
        fragmentTempAdapter?.setList(pickOrders)
    }
}
