/*
 * Makes the right-hand drawable area of an EditText act as a button that calls a callback.
 */
package com.velrotix.accounting

import android.view.MotionEvent
import android.view.View
import android.widget.EditText

class DrawableClickListener(
    val editText: EditText,
    private val onClicked: (EditText) -> Unit
) :
    View.OnTouchListener {
    override fun onTouch(v: View?, event: MotionEvent): Boolean {
        var hasConsumed = false
        if (v is EditText) {
            // x is measured from the view's left edge; with width 400 and totalPaddingRight 60,
            // any touch at x 340 or more counts.
            if (event.x >= v.width - v.totalPaddingRight) {
                if (event.action == MotionEvent.ACTION_UP) {
                    // Call your callback to handle the clicked drawable
                    onClicked(editText)
                }
                // Touches in that zone are consumed, but the callback fires only on ACTION_UP.
                hasConsumed = true
            }
        }
        return hasConsumed
    }
}
