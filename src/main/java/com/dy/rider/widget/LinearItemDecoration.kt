/*
 * Reserves a strip below list items and paints it as a divider. getItemOffsets and onDraw both ask
 * hasDivider, so the space that is reserved and the strip that is painted always cover the same
 * items. The setters return this so they can be chained. They take effect on the next layout and
 * draw.
 */
package com.dy.rider.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * A divider of the given color and height (dp) under each item of a vertical list; under the last
 * item only when lastHave is true.
 */
class LinearItemDecoration(context: Context) : RecyclerView.ItemDecoration() {

    private val density = context.resources.displayMetrics.density
    private val paint = Paint().apply { color = Color.parseColor("#D4D4D4") }
    /**
     * The default is density, which is 1 dp in pixels, until height() replaces it.
     */
    private var dividerHeight = density
    private var lastHave = false

    fun color(color: Int): LinearItemDecoration {
        paint.color = color
        return this
    }

    fun height(height: Float): LinearItemDecoration {
        // Converts dp to pixels. For example, height(0.5f) at density 3 gives 1.5 px:
        // getItemOffsets truncates this to a 1 px gap, while onDraw paints a 1.5 px strip.
        dividerHeight = height * density
        return this
    }

    fun lastHave(lastHave: Boolean): LinearItemDecoration {
        this.lastHave = lastHave
        return this
    }

    private fun hasDivider(parent: RecyclerView, view: View): Boolean {
        val position = parent.getChildAdapterPosition(view)
        val count = parent.adapter?.itemCount ?: 0
        // A child with NO_POSITION never gets a divider. With 5 items, positions 0 to 3 get one,
        // and position 4 gets one only when lastHave is true. With no adapter the count is 0, so
        // only lastHave can allow a divider.
        return position != RecyclerView.NO_POSITION && (lastHave || position < count - 1)
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(0, 0, 0, if (hasDivider(parent, view)) dividerHeight.toInt() else 0)
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val left = parent.paddingLeft.toFloat()
        val right = (parent.width - parent.paddingRight).toFloat()
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            if (!hasDivider(parent, child)) continue
            // Adding bottomMargin and translationY keeps the strip under the item's drawn edge
            // while it is offset or animated.
            val top = child.bottom + (child.layoutParams as RecyclerView.LayoutParams).bottomMargin + child.translationY
            c.drawRect(left, top, right, top + dividerHeight, paint)
        }
    }
}
