// Stand-in for Android-PickerView's time picker: show() opens an android.app.DatePickerDialog and the
// picked day (at 00:00 local time) goes to OnTimeSelectListener.onTimeSelect(date, null).
package com.bigkoo.pickerview.view

import android.app.DatePickerDialog
import android.content.Context
import android.content.DialogInterface
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import java.util.Calendar

class TimePickerView internal constructor(
    private val context: Context,
    private val listener: OnTimeSelectListener,
    private val submitColor: Int?,
    private val cancelColor: Int?
) {
    /** The last picked day; the dialog opens on it (today at first). */
    private val selected: Calendar = Calendar.getInstance()

    fun show() {
        val dialog = DatePickerDialog(
            context,
            { _, year, month, day ->
                selected.clear()
                selected.set(year, month, day, 0, 0, 0)
                listener.onTimeSelect(selected.time, null)
            },
            selected.get(Calendar.YEAR), selected.get(Calendar.MONTH), selected.get(Calendar.DAY_OF_MONTH)
        )
        dialog.show()
        submitColor?.let { dialog.getButton(DialogInterface.BUTTON_POSITIVE)?.setTextColor(it) }
        cancelColor?.let { dialog.getButton(DialogInterface.BUTTON_NEGATIVE)?.setTextColor(it) }
    }
}
