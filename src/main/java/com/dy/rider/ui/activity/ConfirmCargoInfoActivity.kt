/*
 * Shows the cargo details of one order and runs its extra-fee flow: the rider enters the real
 * weight and/or size in a bottom dialog, the fee is worked out locally, sent through
 * CargoInfoViewModel, and then paid by QR code. Every server call goes through the view model, and
 * each result comes back through one of five observers set up in observe, which update the views,
 * move to the next step or reload the order. The flags isEdit and isRunning, the four measurements
 * and the two mode flags are shared between click handlers, text watchers and observers. initView
 * must create the view model before loadData, and all dialogs before observe, because the
 * observers use them. Payment is confirmed by a timer that polls the pay result every second until
 * it succeeds, the QR dialog is closed or the screen is destroyed.
 */
package com.dy.rider.ui.activity

import android.annotation.SuppressLint
import android.app.Dialog
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatEditText
import androidx.lifecycle.Observer

import com.dy.rider.R
import com.dy.rider.base.BaseVMActivity
import com.dy.rider.bean.CargoInfoBean
import com.dy.rider.utils.createCancelConfirm
import com.dy.rider.utils.createDialog
import com.dy.rider.utils.format2Point
import com.dy.rider.utils.loadImage
import com.dy.rider.utils.setWindowBrightness
import com.dy.rider.utils.start
import com.dy.rider.utils.toast
import com.dy.rider.viewModel.CargoInfoViewModel
import com.dy.rider.widget.registerTextWatcher

import kotlinx.android.synthetic.main.activity_confirm_cargo_info.*

import java.util.Timer

import kotlin.concurrent.fixedRateTimer

class ConfirmCargoInfoActivity : BaseVMActivity(), View.OnClickListener {
    /**
     * Measurements kept in step with the four dialog fields by their text watchers, 0.0 when a
     * field is empty or not a number; calcPrice reads them and the Sure button sends them.
     */
    var length = 0.0
    var width = 0.0
    var height = 0.0
    var weight = 0.0
    /**
     * True while the payment polling timer runs; startTimer checks it to avoid a second timer, and
     * onDestroy checks it to decide whether to cancel.
     */
    var isRunning = false
    var orderId = ""
    /**
     * Last price reported by the server, written by the cargo info, confirm and QR observers; the
     * QR dialog shows it.
     */
    private var totalPrice = 0.0
    /**
     * Set by the Edit button, so the next confirm result only refreshes the card instead of
     * opening payment.
     */
    private var isEdit = false
    /**
     * Order number from the QR result; the timer reads this field on every tick, so it always
     * polls the latest one.
     */
    private var tradeNo: String = ""
    private lateinit var timer: Timer
    /**
     * Choose which fee formula calcPrice uses; resetCargoInfo brings them back to weight on and
     * volume off after each dismiss.
     */
    private var isSelectedWeight = true
    private var isSelectedVolume = false
    /**
     * Latest server data, kept so the Edit button can refill the dialog fields.
     */
    private var cargoInfoBean: CargoInfoBean? = null
    private lateinit var warnDialog: Dialog
    private lateinit var confirmSure: TextView
    private lateinit var confirmCancel: TextView
    private lateinit var qrCodeDialog: Dialog
    private lateinit var ivQRClose: ImageView
    private lateinit var tvQRPrice: TextView
    lateinit var ivQRCode: ImageView
    private lateinit var cargoInfoDialog: Dialog
    private lateinit var ivDialogCargoInfoWeight: ImageView
    private lateinit var tvDialogCargoInfoWeight: TextView
    private lateinit var ivDialogCargoInfoVolume: ImageView
    private lateinit var tvDialogCargoInfoVolume: TextView
    private lateinit var llDialogCargoInfoWeight: LinearLayout
    private lateinit var llDialogCargoInfoVolume: LinearLayout
    private lateinit var etDialogCargoInfoWeight: AppCompatEditText
    private lateinit var etDialogCargoInfoLength: AppCompatEditText
    private lateinit var etDialogCargoInfoWidth: AppCompatEditText
    private lateinit var etDialogCargoInfoHeight: AppCompatEditText
    private lateinit var llCargoVolume: LinearLayout
    private lateinit var tvConfirmContent: TextView
    /**
     * Shows the fee as "¥" plus the amount; the Sure button parses this text back to decide
     * whether to send.
     */
    lateinit var tvDialogCargoInfoMoney: TextView
    private lateinit var tvDialogCargoInfoCancel: TextView
    private lateinit var tvDialogCargoInfoSure: TextView
    lateinit var cargoInfoViewModel: CargoInfoViewModel
    override fun getLayout(): Int = R.layout.activity_confirm_cargo_info

    @SuppressLint("SetTextI18n")
    override fun initView() {
        cargoInfoViewModel = createViewModel()
        // getStringExtra can return null, and the cast then throws, so this screen needs an
        // orderId extra.
        orderId = intent.getStringExtra("orderId") as String
        ivConfirInfomBack.setOnClickListener(this)
        tvCargoInfoWOrSize.setOnClickListener(this)
        tvCargoInfoTakePhoto.setOnClickListener(this)
        tvRealCargoInfoPay.setOnClickListener(this)
        tvRealCargoInfoDel.setOnClickListener(this)
        tvRealCargoInfoEdit.setOnClickListener(this)
        loadData()

        initCargoInfoDialog()
        initQRCodeDialog()
        initWarnDialog()
        observe()
    }

    fun loadData() {
        // The result arrives through the cargoInfoBean observer, which hides the loading view that
        // callers show before reloading.
        cargoInfoViewModel.getCargoInfo(mutableMapOf("order_id" to orderId.createBodyPart()))
    }

    @SuppressLint("SetTextI18n")
    private fun observe() {
        cargoInfoViewModel.cargoInfoBean.observe(this, Observer {
            hideLoadingView()
            cargoInfoBean = it
            tvCargoInfoTypeName.text = it.order_info.item_name
            tvCargoInfoWeight.text = "${it.order_info.weight}kg"
            // The real cargo card appears only when the server has stored extra info with an id;
            // is_pay 0 means unpaid, any other value paid.
            if (it.additional_info?.id != null) {
                cdRealCargo.visibility = View.VISIBLE
                tvCargoInfoPayStatus.text = if (it.additional_info.is_pay != 0) "已支付" else "待支付"
                tvRealCargoWeight.text = it.additional_info.weight
                tvRealPrice.text = "¥${it.additional_info.total_price.toString().format2Point()}"
                totalPrice = it.additional_info.total_price
            } else {
                cdRealCargo.visibility = View.GONE
            }
            // Status 1 shows both buttons, 2 hides both, 3 keeps only the photo button and hides
            // the option bar; any other value leaves the views as they were.
            when (it.status) {
                1 -> {
                    tvCargoInfoTakePhoto.visibility = View.VISIBLE
                    tvCargoInfoWOrSize.visibility = View.VISIBLE
                }
                2 -> {
                    tvCargoInfoTakePhoto.visibility = View.GONE
                    tvCargoInfoWOrSize.visibility = View.GONE
                }
                3 -> {
                    tvCargoInfoTakePhoto.visibility = View.VISIBLE
                    tvCargoInfoWOrSize.visibility = View.GONE
                    clCargoOption.visibility = View.GONE
                }
            }
        })
        cargoInfoViewModel.confirmCargoBean.observe(this, Observer {
            hideLoadingView()
            // A first entry goes on to payment; after an edit only the card is refreshed and the
            // flag cleared, so a later confirm pays again.
            if (!isEdit) {
                goPay()
            } else {
                isEdit = false
                tvRealCargoWeight.text = it.weight
                tvRealPrice.text = "¥${it.total_price}"
                totalPrice = it.total_price
            }
        })
        cargoInfoViewModel.qrCodeBean.observe(this, Observer {
            hideLoadingView()
            totalPrice = it.total_price
            ivQRCode.loadImage(it.QRcode)
            tvQRPrice.text = "¥$totalPrice"
            ivQRCode.keepScreenOn = true
            qrCodeDialog.show()
            // Set before startTimer because the timer fires its first tick with no delay.
            tradeNo = it.order_no
            startTimer()
            // Set after startTimer, so startTimer skips only when an earlier timer is still
            // active; that timer then polls the new tradeNo.
            isRunning = true
            // Full brightness for scanning; the dialog's dismiss listener hands it back.
            setWindowBrightness(1f)
        })
        cargoInfoViewModel.payResult.observe(this, Observer {
            // Any other error code is ignored, so the timer keeps polling until the payment
            // succeeds or the dialog is closed.
            if (it.error_code == 0) {
                stopTimer()
                isRunning = false
                toast("支付成功")
                qrCodeDialog.dismiss()
                showLoadingView()
                loadData()
            }
        })
        cargoInfoViewModel.delResult.observe(this, Observer {
            hideLoadingView()
            toast(it.msg)
            // The loading view is shown again for the reload, and the cargoInfoBean observer hides
            // it.
            showLoadingView()
            loadData()
        })
    }

    private fun startTimer() {
        if (isRunning) return
        // Polls the payment result once a second with no initial delay. The timer thread is not a
        // daemon, so it keeps running until cancel (at the latest in onDestroy).
        timer = fixedRateTimer("", false, 0L, 1000L) {
            cargoInfoViewModel.getPayResult(mutableMapOf("out_trade_no" to tradeNo.createBodyPart()))
        }
    }

    fun stopTimer() {
        // Needs startTimer to have set timer at least once, since reading an unset lateinit
        // property throws.
        timer.cancel()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Polling ends with the screen.
        if (isRunning) stopTimer()
    }

    private fun goPay() {
        // The loading view stays until the QR observer hides it.
        showLoadingView()
        cargoInfoViewModel.buildQRCode(mutableMapOf("order_id" to orderId.createBodyPart()))
    }


    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivConfirInfomBack -> {
                finish()
            }
            R.id.tvCargoInfoTakePhoto -> {
                start(this, UploadImagActivity::class.java, mapOf("orderId" to orderId))
            }
            R.id.tvCargoInfoWOrSize -> {
                // A fresh entry goes on to payment, even after an edit that was not sent.
                isEdit = false
                cargoInfoDialog.show()
            }
            R.id.tvRealCargoInfoPay -> {
                goPay()
            }
            R.id.tvRealCargoInfoEdit -> {
                isEdit = true
                // After a dismiss volume mode is off, so this click turns it on and the size
                // fields show; with weight mode still on, calcPrice then takes the larger fee.
                if (!cargoInfoBean?.additional_info?.weight.isNullOrEmpty()) {
                    llDialogCargoInfoVolume.performClick()
                }
                // Each setText fires that field's watcher, so the values and the fee are
                // refreshed; a null value leaves the field empty, which reads as 0.0.
                etDialogCargoInfoWeight.setText(cargoInfoBean?.additional_info?.weight)
                etDialogCargoInfoLength.setText(cargoInfoBean?.additional_info?.length)
                etDialogCargoInfoWidth.setText(cargoInfoBean?.additional_info?.width)
                etDialogCargoInfoHeight.setText(cargoInfoBean?.additional_info?.height)
                cargoInfoDialog.show()
            }
            R.id.tvRealCargoInfoDel -> {
                tvConfirmContent.text = "确定要删除补单信息吗？"
                // Deletion happens only if confirmed in this dialog.
                warnDialog.show()
            }
        }
    }


    private fun initCargoInfoDialog() {
        // Built once; its views and listeners live for the whole activity.
        createDialog(this, R.layout.dialog_add_cargo_info_layout, 1.0, Gravity.BOTTOM, false).apply {
            tvDialogCargoInfoCancel = findViewById(R.id.tvDialogCargoInfoCancel)
            tvDialogCargoInfoSure = findViewById(R.id.tvDialogCargoInfoSure)
            llDialogCargoInfoWeight = findViewById(R.id.llDialogCargoInfoWeight)
            ivDialogCargoInfoWeight = findViewById(R.id.ivDialogCargoInfoWeight)
            tvDialogCargoInfoWeight = findViewById(R.id.tvDialogCargoInfoWeight)
            llDialogCargoInfoVolume = findViewById(R.id.llDialogCargoInfoVolume)
            ivDialogCargoInfoVolume = findViewById(R.id.ivDialogCargoInfoVolume)
            tvDialogCargoInfoVolume = findViewById(R.id.tvDialogCargoInfoVolume)
            etDialogCargoInfoWeight = findViewById(R.id.etDialogCargoInfoWeight)
            etDialogCargoInfoLength = findViewById(R.id.etDialogCargoInfoLength)
            etDialogCargoInfoWidth = findViewById(R.id.etDialogCargoInfoWidth)
            etDialogCargoInfoHeight = findViewById(R.id.etDialogCargoInfoHeight)
            llCargoVolume = findViewById(R.id.llCargoVolume)
            tvDialogCargoInfoMoney = findViewById(R.id.tvDialogCargoInfoMoney)

            // Every close, whether by Cancel, Sure or otherwise, clears the dialog.
            setOnDismissListener { resetCargoInfo() }
            tvDialogCargoInfoCancel.setOnClickListener { dismiss() }
            tvDialogCargoInfoSure.setOnClickListener {
                // For example 30 in weight mode shows a fee of 15, which is sent; a fee of 0.00
                // only shows the toast.
                if (tvDialogCargoInfoMoney.text.toString().replace("¥", "").toDouble() > 0) {
                    showLoadingView()
                    // The request values are read here, before dismiss, whose reset sets the four
                    // measurements back to 0.0.
                    cargoInfoViewModel.confirmCargoInfo(
                        mutableMapOf(
                            "order_id" to orderId.createBodyPart(),
                            "weight" to weight.toString().createBodyPart(),
                            "length" to length.toString().createBodyPart(),
                            "width" to width.toString().createBodyPart(),
                            "height" to height.toString().createBodyPart()
                        )
                    )
                } else {
                    toast("不需另补费用~")
                }
                dismiss()
            }
            llDialogCargoInfoWeight.setOnClickListener {
                // Weight mode can be turned off, leaving only the volume formula. Toggling does
                // not recompute the fee; calcPrice runs on the next text change.
                isSelectedWeight = !isSelectedWeight
                ivDialogCargoInfoWeight.setImageResource(if (isSelectedWeight) R.drawable.ic_selected else R.drawable.ic_unselected)
                tvDialogCargoInfoWeight.setTextColor(resources.getColor(if (isSelectedWeight) R.color.color_ff6 else R.color.color_969))
            }
            llDialogCargoInfoVolume.setOnClickListener {
                isSelectedVolume = !isSelectedVolume
                ivDialogCargoInfoVolume.setImageResource(if (isSelectedVolume) R.drawable.ic_selected else R.drawable.ic_unselected)
                tvDialogCargoInfoVolume.setTextColor(resources.getColor(if (isSelectedVolume) R.color.color_ff6 else R.color.color_969))
                // Size fields show only in volume mode.
                llCargoVolume.visibility = if (isSelectedVolume) View.VISIBLE else View.GONE
            }
            etDialogCargoInfoWeight.addTextChangedListener(registerTextWatcher {
                afterTextChanged {
                    // An empty field, or one that is not a number yet such as ".", counts as 0.0,
                    // so clearing a field lowers the fee instead of failing.
                    weight = it.toString().toDoubleOrNull() ?: 0.0
                    calcPrice()
                }
            })
            etDialogCargoInfoLength.addTextChangedListener(registerTextWatcher {
                afterTextChanged {
                    length = it.toString().toDoubleOrNull() ?: 0.0
                    calcPrice()
                }
            })
            etDialogCargoInfoWidth.addTextChangedListener(registerTextWatcher {
                afterTextChanged {
                    width = it.toString().toDoubleOrNull() ?: 0.0
                    calcPrice()
                }
            })
            etDialogCargoInfoHeight.addTextChangedListener(registerTextWatcher {
                afterTextChanged {
                    height = it.toString().toDoubleOrNull() ?: 0.0
                    calcPrice()
                }
            })
            // Stored last, after all views and listeners are in place.
            cargoInfoDialog = this
        }
    }

    @SuppressLint("SetTextI18n")
    private fun initQRCodeDialog() {
        createDialog(this, R.layout.dialog_qrcode_layout, cancelable = false).apply {
            ivQRClose = findViewById(R.id.ivQRClose)
            ivQRCode = findViewById(R.id.ivQRCode)
            tvQRPrice = findViewById(R.id.tvQRPrice)
            // Closing stops the polling and reloads the order, so the card shows the current pay
            // status.
            ivQRClose.setOnClickListener {
                ivQRCode.keepScreenOn = false
                this.dismiss()
                isRunning = false
                stopTimer()
                showLoadingView()
                loadData()
            }
            setOnDismissListener {
                // Runs on every dismiss, both here and after a successful payment, and hands back
                // the full brightness set for scanning by passing -1f.
                this@ConfirmCargoInfoActivity.setWindowBrightness(-1f)
            }
            qrCodeDialog = this
        }
    }

    @SuppressLint("SetTextI18n")
    private fun initWarnDialog() {
        createCancelConfirm(this, R.layout.warn_dialog_layout).apply {
            warnDialog = this
            confirmSure = findViewById(R.id.tvConfirmSure)
            confirmCancel = findViewById(R.id.tvConfirmCancel)
            tvConfirmContent = findViewById(R.id.tvConfirmContent)
            confirmSure.setOnClickListener {
                showLoadingView()
                dismiss()
                // The delResult observer shows the message and reloads the order.
                cargoInfoViewModel.delCargoInfo(mutableMapOf("order_id" to orderId.createBodyPart()))
            }
            confirmCancel.setOnClickListener {
                dismiss()
            }
        }

    }

    // Extra fee is 1.5 per unit above 20, by actual weight and/or volumetric weight (L*W*H/5000)
    @SuppressLint("SetTextI18n")
    fun calcPrice() {
        var money = 0.0
        // Both modes give the larger fee. Example 30 and 50×40×60: weight (30-20)*1.5 = 15, volume
        // 120000/5000 = 24 and (24-20)*1.5 = 6, so 15.
        if (isSelectedVolume && isSelectedWeight) {
            val weightP = (weight - 20.0) * 1.5
            val volumeP = ((length * width * height / 5000) - 20) * 1.5
            if (volumeP > weightP) {
                money = volumeP
            } else {
                money = weightP
            }
        } else if (isSelectedWeight && !isSelectedVolume) {
            money = ((weight - 20.0) * 1.5)
        } else {
            // This branch covers volume only and also the case with neither mode selected.
            money = ((length * width * height / 5000) - 20) * 1.5
        }
        // A zero or negative result, such as 10 giving (10-20)*1.5 = -15, shows as 0.00, which the
        // Sure button treats as no fee.
        tvDialogCargoInfoMoney.text = "¥${if (money <= 0) "0.00" else money.toString().format2Point()}"
    }

    /**
     * This runs on every dismiss. The clicks turn volume mode off and weight mode back on through
     * the same toggles the user taps, so the icons, colours and field visibility stay in step.
     * Clearing the fields fires their watchers, which set the four values back to 0.0.
     */
    private fun resetCargoInfo() {
        if (isSelectedVolume) {
            llDialogCargoInfoVolume.performClick()
        }
        if (!isSelectedWeight) {
            llDialogCargoInfoWeight.performClick()
        }
        etDialogCargoInfoLength.setText("")
        etDialogCargoInfoWidth.setText("")
        etDialogCargoInfoHeight.setText("")
        etDialogCargoInfoWeight.setText("")
        isSelectedWeight = true
        isSelectedVolume = false
    }
}
