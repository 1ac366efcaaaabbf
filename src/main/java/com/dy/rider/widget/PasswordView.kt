/*
 * Collects a fixed-length numeric code from an on-screen keypad built in code. Each key press goes
 * through onKey, which edits the shared code builder and then invalidates the inner CodeBoxes
 * view. That view reads the same builder when it draws. When the code reaches CODE_LENGTH, the
 * overridable passwordFull hook runs. Separately, the confirm key in the top bar hands the current
 * text, full or not, to the listener set through setOptionEventClick.
 */
package com.dy.rider.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

/**
 * Pickup-code pad: a row of code boxes above a 3x4 digit keypad, with "关闭" and "确定" on top.
 * Built in code, so only the Context constructor exists.
 */
@SuppressLint("ViewConstructor")
open class PasswordView(context: Context) : LinearLayout(context) {

    interface OptionEventClick {
        fun onSureEventClick(text: String)
        fun onCloseEventClick()
    }

    /**
     * This is the only store of the entered digits. CodeBoxes draws straight from it, so every
     * change here must be followed by boxes.invalidate() before it becomes visible.
     */
    private val code = StringBuilder()
    private var optionEventClick: OptionEventClick? = null
    /**
     * This is created during field initialisation, before init adds it as the second row. It is an
     * inner class so that it can read code.
     */
    private val boxes = CodeBoxes(context)

    init {
        orientation = VERTICAL
        setBackgroundColor(Color.WHITE)
        val top = LinearLayout(context).apply { gravity = Gravity.CENTER_VERTICAL }
        top.addView(key("关闭", 15f, Color.parseColor("#969696")) { optionEventClick?.onCloseEventClick() })
        top.addView(TextView(context).apply {
            text = "请输入取货码"
            textSize = 16f
            setTextColor(Color.parseColor("#333333"))
            gravity = Gravity.CENTER
        }, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        // Sends whatever has been typed, which may be fewer than CODE_LENGTH digits or empty.
        // Nothing happens if no listener is set.
        top.addView(key("确定", 15f, Color.parseColor("#FF6600")) { optionEventClick?.onSureEventClick(code.toString()) })
        addView(top, LayoutParams(LayoutParams.MATCH_PARENT, dp(48)))
        addView(boxes, LayoutParams(LayoutParams.MATCH_PARENT, dp(64)))
        val keys = listOf(listOf("1", "2", "3"), listOf("4", "5", "6"), listOf("7", "8", "9"), listOf("清空", "0", "删除"))
        for (row in keys) {
            val line = LinearLayout(context)
            for (k in row) {
                // Digits are single characters and get 22sp text. The clear and delete labels are
                // longer and get 16sp.
                val v = key(k, if (k.length == 1) 22f else 16f, Color.parseColor("#333333")) { onKey(k) }
                v.background = GradientDrawable().apply {
                    setColor(Color.WHITE)
                    setStroke(1, Color.parseColor("#E5E5E5"))
                }
                // Width 0 with weight 1 splits each keypad row into three equal columns.
                line.addView(v, LayoutParams(0, LayoutParams.MATCH_PARENT, 1f))
            }
            addView(line, LayoutParams(LayoutParams.MATCH_PARENT, dp(54)))
        }
    }

    /**
     * Called once the code reaches CODE_LENGTH digits.
     */
    open fun passwordFull(password: String) {}

    fun setOptionEventClick(l: OptionEventClick) {
        optionEventClick = l
    }

    /**
     * Resets without calling passwordFull or the listener.
     */
    fun clear() {
        code.setLength(0)
        boxes.invalidate()
    }

    private fun onKey(k: String) {
        when (k) {
            "删除" -> if (code.isNotEmpty()) code.deleteCharAt(code.length - 1)
            "清空" -> code.setLength(0)
            else -> if (code.length < CODE_LENGTH) {
                // Digits beyond CODE_LENGTH are ignored, so passwordFull fires once per fill.
                // After a delete, one more digit fires it again with the new code.
                code.append(k)
                if (code.length == CODE_LENGTH) passwordFull(code.toString())
            }
        }
        boxes.invalidate()
    }

    private fun key(label: String, size: Float, color: Int, click: () -> Unit) = TextView(context).apply {
        text = label
        textSize = size
        setTextColor(color)
        gravity = Gravity.CENTER
        setPadding(dp(16), 0, dp(16), 0)
        isClickable = true
        setOnClickListener { click() }
    }

    /**
     * Rounds to the nearest pixel. For example, dp(54) at density 2.625 is 141.75 + 0.5, which
     * truncates to 142.
     */
    private fun dp(v: Int) = (v * resources.displayMetrics.density + 0.5f).toInt()

    /**
     * The entered digits drawn in boxes (drawn, not TextViews, so only the keys carry digit text).
     */
    private inner class CodeBoxes(context: Context) : View(context) {
        private val stroke = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            strokeWidth = resources.displayMetrics.density
            color = Color.parseColor("#D4D4D4")
        }
        private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.parseColor("#333333")
            textSize = 22 * resources.displayMetrics.density
            textAlign = Paint.Align.CENTER
        }

        override fun onDraw(canvas: Canvas) {
            super.onDraw(canvas)
            val gap = dp(8).toFloat()
            // The box side is the smaller of the height less a gap above and below, and an equal
            // share of the width after CODE_LENGTH + 1 gaps. At density 3, gap is 24, so a
            // 1080×192 view gives min(144, (1080 − 168) / 6 = 152) = 144.
            val size = minOf(height - 2 * gap, (width - gap * (CODE_LENGTH + 1)) / CODE_LENGTH)
            canvas.drawCodeBoxes(code, CODE_LENGTH, width, height, size, gap, gap / 2, stroke, textPaint)
        }
    }

    companion object {
        /**
         * The same limit caps key input in onKey and sets the number of boxes drawn.
         */
        const val CODE_LENGTH = 6
    }
}
