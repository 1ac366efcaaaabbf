/*
 * Turns a tap on the camera preview into a focus and metering request and draws the tapped square.
 * setTouchFoucusRect clamps a square around the tap into the view and stores it for onDraw. It
 * then maps the square into the camera's −1000..1000 area space, applies it to the parameters the
 * camera supports and starts autoFocus with the caller's callback. disDrawTouchFocusRect removes
 * the square from the next draw.
 */
package com.dy.rider.widget.camera

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.hardware.Camera
import android.view.View

/**
 * A transparent overlay above the preview: draws the touch-focus rectangle and asks the camera to
 * focus on that area.
 */
@SuppressLint("ViewConstructor")
@Suppress("DEPRECATION")
class OverCameraView(context: Context) : View(context) {

    var isFoucuing = false
    private var touchFocusRect: Rect? = null
    /**
     * Half the side of the square, 40 dp in pixels, so the square is 80 dp wide.
     */
    private val half = (40 * resources.displayMetrics.density).toInt()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 2 * resources.displayMetrics.density
        color = Color.parseColor("#FF6600")
    }

    fun setTouchFoucusRect(camera: Camera, cb: Camera.AutoFocusCallback, x: Float, y: Float) {
        // Before layout the size is 0, so the screen size stands in. This keeps the divisions in
        // the area mapping defined.
        val w = if (width > 0) width else resources.displayMetrics.widthPixels
        val h = if (height > 0) height else resources.displayMetrics.heightPixels
        // Keeps the square inside the view: with half = 120, a tap at x = 10 gives −110, which is
        // clamped to 0. maxOf(0, …) keeps the range valid when the view is narrower than the
        // square.
        val left = (x.toInt() - half).coerceIn(0, maxOf(0, w - 2 * half))
        val top = (y.toInt() - half).coerceIn(0, maxOf(0, h - 2 * half))
        // Integer math multiplies before dividing. For example, with w = 1080, a left edge of 420
        // maps to 840000 / 1080 = 777, minus 1000, which is −223.
        val rect = Rect(left, top, left + 2 * half, top + 2 * half)
        touchFocusRect = rect
        isFoucuing = true
        invalidate()
        // Map the view rect onto the camera's -1000..1000 focus space.
        val area = Rect(
            (rect.left * 2000 / w - 1000).coerceIn(-1000, 1000),
            (rect.top * 2000 / h - 1000).coerceIn(-1000, 1000),
            (rect.right * 2000 / w - 1000).coerceIn(-1000, 1000),
            (rect.bottom * 2000 / h - 1000).coerceIn(-1000, 1000)
        )
        try {
            val parameters = camera.parameters
            // Areas are set only when the camera reports room for at least one. Each area gets
            // weight 1000.
            if (parameters.maxNumFocusAreas > 0) {
                parameters.focusAreas = listOf(Camera.Area(area, 1000))
            }
            if (parameters.maxNumMeteringAreas > 0) {
                parameters.meteringAreas = listOf(Camera.Area(area, 1000))
            }
            // When auto mode is not listed, the focus mode is left as it was, and autoFocus is
            // still called.
            if (parameters.supportedFocusModes?.contains(Camera.Parameters.FOCUS_MODE_AUTO) == true) {
                parameters.focusMode = Camera.Parameters.FOCUS_MODE_AUTO
            }
            camera.parameters = parameters
            // autoFocus reports through cb. A RuntimeException from the parameters or from
            // autoFocus is only logged, and the square stays drawn with isFoucuing still true.
            camera.autoFocus(cb)
        } catch (e: RuntimeException) {
            e.printStackTrace()
        }
    }

    fun disDrawTouchFocusRect() {
        touchFocusRect = null
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        touchFocusRect?.let { canvas.drawRect(it, paint) }
    }
}
