// Stand-in for Android-PickerView's time picker builder: collects the button colours and builds a
// TimePickerView (an android.app.DatePickerDialog underneath).
package com.bigkoo.pickerview.builder

import android.content.Context
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView

class TimePickerBuilder(private val context: Context, private val listener: OnTimeSelectListener) {
    private var submitColor: Int? = null
    private var cancelColor: Int? = null

    fun setSubmitColor(color: Int): TimePickerBuilder = apply { submitColor = color }
    fun setCancelColor(color: Int): TimePickerBuilder = apply { cancelColor = color }
    fun build(): TimePickerView = TimePickerView(context, listener, submitColor, cancelColor)
}
