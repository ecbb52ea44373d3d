/*
 * Holds the steps the transaction-form tests share: opening home with or without its first
 * download, picking a date, taking a photo, entering an amount through the calculator and paging a
 * list. Each step drives the real views and then waits through waitUntil until the screen shows
 * the outcome, so callers can assert right after it returns. The steps rely on open and tap and on
 * Robolectric shadows for dialogs, started activities and permissions.
 */
package com.velrotix.accounting.steps

import android.Manifest
import android.app.Activity
import android.app.DatePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.net.Uri
import android.os.Environment
import android.os.SystemClock
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.velrotix.accounting.NavigationDrawer
import com.velrotix.accounting.R
import com.velrotix.accounting.util.DateFormatter
import com.velrotix.accounting.waitUntil
import org.junit.Assert.assertEquals
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.awt.image.BufferedImage
import java.io.File
import java.util.Calendar
import javax.imageio.ImageIO

// What a user does on the transaction forms (AbstractTransactionActivity, CashTransferActivity) and home.

/** Home of a signed-in user whose first download is done; waits until it shows [cash] in hand, if given. */
fun openHome(cash: String? = "0"): NavigationDrawer {
    val app = RuntimeEnvironment.getApplication()
    // need_data_sync is written as false before opening, so home treats its first download as
    // done; commit writes it before open runs.
    app.getSharedPreferences(app.getString(R.string.token_shared_pref_name), Context.MODE_PRIVATE).edit()
        .putBoolean(app.getString(R.string.need_data_sync), false).commit()
    // A null cash skips the wait, for callers that do not know the cash figure in advance.
    return open<NavigationDrawer>().also { if (cash != null) it.expectShown(R.id.cash_amount, cash) }
}

/** Home as a new start opens it for a signed-in user, once its first download from the server is done. */
fun downloadHome(): NavigationDrawer {
    val app = RuntimeEnvironment.getApplication()
    val home = open<NavigationDrawer>()
    val prefs = app.getSharedPreferences(app.getString(R.string.token_shared_pref_name), Context.MODE_PRIVATE)
    // A missing flag counts as true, so this waits until home's download has written it as false.
    waitUntil { !prefs.getBoolean(app.getString(R.string.need_data_sync), true) }
    return home
}

/** Taps the date label (the form's, or [label]) and picks [day] on the date picker it opens. */
fun Activity.pickDate(day: Calendar, label: TextView = findViewById(R.id.date)) {
    label.performClick()
    // The picker is taken to be the newest dialog, so the label's click must already have opened
    // it.
    val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
    // Calendar and DatePickerDialog both count months from 0, so the month is passed unchanged.
    picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH))
    picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    // Returns only once the label shows DateFormatter's text for the day, so callers can read the
    // label straight away.
    waitUntil { label.text.toString() == DateFormatter.formatDate(day.time) }
}

/**
 * Taps the camera icon (camera and storage allowed); the camera app writes a small JPEG to the file that the capture
 * intent's EXTRA_OUTPUT names (the FileProvider's "pictures" path) and answers RESULT_OK to the form that
 * [whileCameraOpen] leaves. Waits for the thumbnail; returns that form.
 */
fun <T : Activity> T.takePhoto(whileCameraOpen: (T) -> T = { it }): T {
    shadowOf(application).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE)
    tap(R.id.take_photo)
    // The capture request is the next start recorded for this form; no camera app actually runs.
    val capture = shadowOf(this).nextStartedActivityForResult
    assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.action)
    val uri = capture.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
    // The picture file takes its name from the last segment of the output URI and sits in the
    // app's external pictures directory.
    File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), uri.lastPathSegment!!).outputStream()
        .use { ImageIO.write(BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", it) }
    // whileCameraOpen may return a different instance, such as a remade form, and the result is
    // delivered to that instance.
    val form = whileCameraOpen(this)
    val thumbnails = form.findViewById<ViewGroup>(R.id.image_holder)
    // The thumbnails are counted first so the wait can tell the new one apart from photos already
    // shown.
    val before = thumbnails.childCount
    shadowOf(form).receiveResult(capture.intent, Activity.RESULT_OK, null)
    waitUntil { thumbnails.childCount > before }
    return form
}

/** Taps the amount field's end icon and presses [keys] on the calculator dialog it opens. */
fun Activity.calculate(keys: String) {
    val amount = findViewById<EditText>(R.id.amount)
    // The field must be laid out first, because the touch point is computed from its width.
    waitUntil { amount.width > 0 }
    // An ACTION_UP in the middle of the right padding hits the end icon: with width 300 and
    // totalPaddingRight 60, x is 300 − 30 = 270, and y stays 5.
    amount.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP,
        amount.width - amount.totalPaddingRight / 2f, 5f, 0))
    val fragments = (this as FragmentActivity).supportFragmentManager
    waitUntil { fragments.findFragmentByTag("CalculatorInputView")?.view != null }
    // Collects every Button under a view, depth first, so the keypad is found however its rows are
    // nested.
    fun buttons(v: View): List<Button> = if (v is Button) listOf(v)
        else if (v is ViewGroup) (0 until v.childCount).flatMap { buttons(v.getChildAt(it)) } else emptyList()
    val keypad = buttons((fragments.findFragmentByTag("CalculatorInputView") as DialogFragment).requireView())
    // Each character must match a button's text exactly; for example "12+3" presses 1, 2, + and 3,
    // and first throws if a key is missing.
    keys.forEach { key -> keypad.first { it.text == key.toString() }.performClick() }
    waitUntil { true }
}

/** Once the list [listId] holds [firstPage] rows, scrolls to its end; returns the row count after the next page. */
fun Activity.scrollToEnd(listId: Int, firstPage: Int, total: Int): Int {
    val list = findViewById<RecyclerView>(listId)
    // Waiting for exactly firstPage rows makes sure the first page is in place before the scroll.
    waitUntil { list.adapter!!.itemCount == firstPage }
    // A scroll of a million pixels reaches the end of the loaded rows.
    list.scrollBy(0, 1_000_000)
    waitUntil { list.adapter!!.itemCount >= total }
    // Returns the count reached, which may be above total.
    return list.adapter!!.itemCount
}
