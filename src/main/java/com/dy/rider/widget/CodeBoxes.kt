package com.dy.rider.widget

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF

/**
 * Draws [count] boxes of [size], [gap] apart, centred in a [width] x [height] view, each holding
 * one character of [content]. [boxColor] picks each box's colour by its index.
 */
fun Canvas.drawCodeBoxes(
    content: CharSequence, count: Int, width: Int, height: Int, size: Float, gap: Float, radius: Float,
    box: Paint, text: Paint, boxColor: (Int) -> Int = { box.color }
) {
    var left = (width - size * count - gap * (count - 1)) / 2
    val top = (height - size) / 2
    for (i in 0 until count) {
        box.color = boxColor(i)
        drawRoundRect(RectF(left, top, left + size, top + size), radius, radius, box)
        if (i < content.length) {
            val y = top + size / 2 - (text.descent() + text.ascent()) / 2
            drawText(content[i].toString(), left + size / 2, y, text)
        }
        left += size + gap
    }
}
