/*
 * Places children in rows. onMeasure and onLayout use the same wrapping test: a child joins the
 * current row unless the row already holds something and the child plus one gap would pass the
 * usable width. A row is as tall as its tallest child including margins, and rows are one gap
 * apart. Children must carry MarginLayoutParams, which the generateLayoutParams overrides supply.
 */
package com.dy.rider.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup

/**
 * A ViewGroup that lays its children out left to right and wraps to a new row when one no longer
 * fits. Children's margins are respected, plus a fixed gap between items and rows (children added
 * from View.inflate(.., null) carry no margins).
 */
class FlowLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ViewGroup(context, attrs, defStyleAttr) {

    /**
     * 10 dp in pixels, e.g. 30 px at density 3.
     */
    private val gap = (10 * resources.displayMetrics.density).toInt()

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val maxLine = if (widthMode == MeasureSpec.UNSPECIFIED) Int.MAX_VALUE else widthSize - paddingLeft - paddingRight
        var lineWidth = 0
        var lineHeight = 0
        var usedWidth = 0
        var totalHeight = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == View.GONE) continue
            // measureChildWithMargins subtracts this layout's padding and the child's margins from
            // the spec, so no child is measured wider than the content width.
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0)
            val lp = child.layoutParams as MarginLayoutParams
            val cw = child.measuredWidth + lp.leftMargin + lp.rightMargin
            val ch = child.measuredHeight + lp.topMargin + lp.bottomMargin
            // Trace with maxLine 300, gap 30 and children 120 wide: 120, then 120+30+120=270, then
            // 270+30+120=420 > 300, so the third child opens row two.
            if (lineWidth > 0 && lineWidth + gap + cw > maxLine) {
                usedWidth = maxOf(usedWidth, lineWidth)
                totalHeight += lineHeight + gap
                lineWidth = 0
                lineHeight = 0
            }
            // A gap goes only between items, and a first child wider than maxLine still sits alone
            // on its row.
            lineWidth += if (lineWidth > 0) gap + cw else cw
            lineHeight = maxOf(lineHeight, ch)
        }
        // The loop never closes the last row, so it is counted here.
        usedWidth = maxOf(usedWidth, lineWidth)
        totalHeight += lineHeight
        val width = if (widthMode == MeasureSpec.EXACTLY) widthSize
        else resolveSize(usedWidth + paddingLeft + paddingRight, widthMeasureSpec)
        setMeasuredDimension(width, resolveSize(totalHeight + paddingTop + paddingBottom, heightMeasureSpec))
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val maxRight = r - l - paddingRight
        var x = paddingLeft
        var y = paddingTop
        var lineHeight = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == View.GONE) continue
            val lp = child.layoutParams as MarginLayoutParams
            val cw = child.measuredWidth + lp.leftMargin + lp.rightMargin
            val ch = child.measuredHeight + lp.topMargin + lp.bottomMargin
            // Mirrors the onMeasure test: x already holds the trailing gap, so x + cw matches
            // lineWidth + gap + cw there, measured against the laid-out width.
            if (x > paddingLeft && x + cw > maxRight) {
                x = paddingLeft
                y += lineHeight + gap
                lineHeight = 0
            }
            child.layout(x + lp.leftMargin, y + lp.topMargin, x + lp.leftMargin + child.measuredWidth, y + lp.topMargin + child.measuredHeight)
            x += cw + gap
            lineHeight = maxOf(lineHeight, ch)
        }
    }

    override fun generateLayoutParams(attrs: AttributeSet?): LayoutParams = MarginLayoutParams(context, attrs)

    override fun generateDefaultLayoutParams(): LayoutParams =
        MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)

    override fun generateLayoutParams(p: LayoutParams?): LayoutParams = MarginLayoutParams(p)

    override fun checkLayoutParams(p: LayoutParams?): Boolean = p is MarginLayoutParams
}
