/*
 * Presents an EditText as MAX_LENGTH drawn boxes instead of normal text. init restricts input to
 * digits and X, caps the length at MAX_LENGTH, and hides the cursor and background. onTextChanged
 * reports each insertion that leaves the text full and then redraws. onDraw skips the EditText's
 * own drawing and paints the boxes through drawCodeBoxes, highlighting the next empty box while
 * focused.
 */
package com.dy.rider.widget.edit

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.text.InputFilter
import android.text.InputType
import android.text.method.DigitsKeyListener
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText
import com.dy.rider.widget.drawCodeBoxes

/**
 * An EditText shown as a row of MAX_LENGTH boxes (the ID card's last four characters; "X" is
 * accepted for a final check character). onInputFinished fires each time the text becomes full.
 */
class SplitEditTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatEditText(context, attrs) {

    private var onInputListener: OnInputListener? = null
    private val density = resources.displayMetrics.density
    private val boxPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = density
    }
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textAlign = Paint.Align.CENTER }

    init {
        inputType = InputType.TYPE_CLASS_NUMBER
        // Set after inputType, so that only these characters are accepted from keys.
        keyListener = DigitsKeyListener.getInstance("0123456789X")
        // Longer insertions are cut to whatever fits. Pasting six characters into empty text keeps
        // the first four.
        filters = arrayOf<InputFilter>(InputFilter.LengthFilter(MAX_LENGTH))
        isCursorVisible = false
        setTextIsSelectable(false)
        background = null
        // Raises the minimum height to 48 dp but keeps any larger value already set.
        if (minHeight < (48 * density).toInt()) minHeight = (48 * density).toInt()
    }

    fun setOnInputListener(l: OnInputListener) {
        onInputListener = l
    }

    override fun onTextChanged(text: CharSequence?, start: Int, lengthBefore: Int, lengthAfter: Int) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter)
        // lengthAfter > 0 means characters were inserted. Deleting from full text never reports,
        // while replacing a character in full text reports again.
        if (text != null && text.length == MAX_LENGTH && lengthAfter > 0) {
            onInputListener?.onInputFinished(text.toString())
        }
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val content = text?.toString() ?: ""
        val gap = 10 * density
        // For example, at density 2.5 in a 1000×120 view, the gap is 25 and the size is min(115,
        // (1000 − 75) / 4 = 231.25) = 115. The text size is then 57.5.
        val size = minOf(height - 2 * density, (width - gap * (MAX_LENGTH - 1)) / MAX_LENGTH)
        textPaint.textSize = size / 2
        textPaint.color = currentTextColor
        // super.onDraw is not called, so the EditText's own text and hint are never painted; only
        // the boxes show.
        canvas.drawCodeBoxes(content, MAX_LENGTH, width, height, size, gap, 4 * density, boxPaint, textPaint) {
            // The box whose index equals the text length is the next one to fill. It gets the
            // highlight only while focused.
            if (it == content.length && isFocused) Color.parseColor("#FF6600") else Color.parseColor("#D4D4D4")
        }
    }

    companion object {
        const val MAX_LENGTH = 4
    }
}
