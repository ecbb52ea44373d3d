/*
 * Gives the job tests their user-level steps on Robolectric: opening screens, typing and tapping,
 * following a screen into the one it starts, waiting for texts, signing in, and answering the
 * contact picker. Every activity built through open is stored in controllers with its
 * ActivityController, so later steps can pause, resume or recreate that exact instance; follow,
 * remade and pauseAndResume need that entry. Screens started by others are found by draining
 * Robolectric's record of starts and keeping the newest one that names the wanted class. Waits go
 * through waitUntil, so each step returns once the screen shows its result.
 */
package com.velrotix.accounting.steps

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.database.MatrixCursor
import android.net.Uri
import android.os.Environment
import android.provider.ContactsContract.AUTHORITY
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.provider.ContactsContract.Contacts
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velrotix.accounting.LoginActivity
import com.velrotix.accounting.R
import com.velrotix.accounting.StubBackend
import com.velrotix.accounting.database.AccountDao
import com.velrotix.accounting.database.AccountingDatabase
import com.velrotix.accounting.report.PdfViewer
import com.velrotix.accounting.rest.ApiRepository
import com.velrotix.accounting.shownTexts
import com.velrotix.accounting.transaction.ViewTransactionActivity
import com.velrotix.accounting.waitUntil
import kotlinx.coroutines.runBlocking
import net.rimoto.intlphoneinput.IntlPhoneInput
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.text.PDFTextStripper
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.util.WeakHashMap

// What a user does on the screens of the job tests: sign in, type, tap, open what a screen starts, pick a contact.

private val controllers = WeakHashMap<Activity, ActivityController<out Activity>>()

/** The newest start of [screen]: Robolectric records all starts app-wide, the workers' too. */
private fun <T> latest(next: () -> T?, intent: (T) -> Intent, screen: Class<*>): T? =
    generateSequence(next).lastOrNull { intent(it).component?.className == screen.name }

/**
 * setup runs the screen up to resumed; its controller is recorded so it can later be paused,
 * resumed or recreated.
 */
fun <T : Activity> open(intent: Intent, screen: Class<T>): T =
    Robolectric.buildActivity(screen, intent).setup().also { controllers[it.get()] = it }.get()

/** Starts [T] with [extras] (Long or String, as the screens that open it pass them). */
inline fun <reified T : Activity> open(vararg extras: Pair<String, Any>): T = open(Intent(RuntimeEnvironment.getApplication(), T::class.java)
    .apply { extras.forEach { (key, value) -> if (value is Long) putExtra(key, value) else putExtra(key, "$value") } }, T::class.java)

/** The app's DAO once its database has written the seed accounts (on first open, on a thread of its own). */
fun dao(): AccountDao = AccountingDatabase.getDatabase(RuntimeEnvironment.getApplication()).accountingDao().also { dao ->
    waitUntil { runBlocking { dao.getIdOfAccounts() }.isNotEmpty() }
}

/**
 * Clicks the view with this id; it fails if the screen has no such view.
 */
fun Activity.tap(id: Int) = findViewById<View>(id).performClick()

/**
 * Sets the text on the view itself when it is an EditText, otherwise on the first EditText among
 * its direct children.
 */
fun Activity.type(id: Int, text: String) {
    val view = findViewById<View>(id)
    (view as? EditText ?: (0 until (view as ViewGroup).childCount).map { view.getChildAt(it) }.first { it is EditText } as EditText).setText(text)
}

/**
 * Opens the [T] that [parent] started last, lets [act] use it until it finishes (after a save the app closes it
 * after a delay), returns its result to [parent] as Android does (only to a start for a result) and resumes [parent].
 */
inline fun <reified T : Activity> follow(parent: Activity, noinline act: (T) -> Unit) = follow(parent, T::class.java, act)

/**
 * Order matters: the parent pauses before the child is built and resumes only after the child's
 * result is delivered.
 */
fun <T : Activity> follow(parent: Activity, screen: Class<T>, act: (T) -> Unit) {
    // latest drains all of the parent's recorded starts, so older starts are dropped; !! fails
    // when no start of screen was recorded.
    val started = latest({ shadowOf(parent).nextStartedActivityForResult }, { it.intent }, screen)!!
    controllers[parent]!!.pause()
    val child = open(started.intent, screen)
    act(child)
    // This wait covers forms that close themselves after a delay once saved.
    waitUntil { child.isFinishing }
    // A plain start is recorded with a negative request code, so no result is delivered for it.
    if (started.requestCode >= 0) shadowOf(parent).receiveResult(started.intent, shadowOf(child).resultCode, shadowOf(child).resultIntent)
    controllers[parent]!!.resume()
}

/** Taps the row of [listId] that shows [row]; once the detail screen shows [detail], taps its Edit and lets [act] use the form. */
inline fun <reified T : Activity> Activity.editRow(listId: Int, row: String, vararg detail: String, noinline act: (T) -> Unit) {
    tapRow(listId, row)
    follow<ViewTransactionActivity>(this) { view ->
        view.expectShown(0, *detail)
        shadowOf(view).clickMenuItem(R.id.edit_menu)
        follow(view, T::class.java, act)
        // Finishing the detail screen once the form is done lets the outer follow return to the
        // list.
        view.finish()
    }
}

/** The phone makes the screen again (a turn, or memory freed while another app is open); returns the new one. */
@Suppress("UNCHECKED_CAST")
fun <T : Activity> T.remade(): T = controllers.remove(this)!!.recreate().also { controllers[it.get()] = it }.get() as T

/** The screen goes to the background and comes back (as it does around the camera). */
fun Activity.pauseAndResume() {
    // Needs the controller recorded by open; a screen built any other way fails here.
    controllers[this]!!.pause().resume()
}

/** Waits until the view [id] shows [texts] in this order (all it shows when [exactly]), else fails with what it shows. */
fun Activity.expectShown(id: Int, vararg texts: String, exactly: Boolean = false) {
    // Id 0 selects the whole window, so every text on the screen is searched.
    val view = if (id == 0) window.decorView else findViewById(id)
    // Without exactly, the texts must appear in order with gaps allowed: for shown [a, b, c] and
    // texts [a, c], a is found at 0, so the search goes on from 1, and c is found one further on,
    // giving 3; a missing text gives −1, which stays −1.
    fun List<String>.has() = if (exactly) this == texts.toList() else
        texts.fold(0) { at, t -> if (at < 0) -1 else drop(at).indexOf(t).let { if (it < 0) -1 else at + it + 1 } } >= 0
    try {
        // Polls for up to 5 seconds.
        waitUntil(5_000) { shownTexts(view).has() }
    } catch (e: IllegalStateException) {
        // An IllegalStateException from waitUntil becomes an AssertionError that lists what the
        // view shows.
        throw AssertionError("expected ${texts.toList()} in ${shownTexts(view)}")
    }
}

/** Opens the form's account sheet and picks [name]. */
fun Activity.pickAccount(name: String) {
    tap(R.id.account)
    // The sheet is a dialog and is read only once it is showing.
    waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
    val sheet = ShadowDialog.getLatestDialog().findViewById<ViewGroup>(R.id.account_list_layout)
    (0 until sheet.childCount).map { sheet.getChildAt(it) as TextView }.first { it.text == name }.performClick()
}

/** Taps the row of the list [listId] that shows [text]. */
fun Activity.tapRow(listId: Int, text: String) {
    val list = findViewById<RecyclerView>(listId)
    var row: View? = null
    // Only rows laid out at this moment are searched, so the row must be on screen; the match is
    // kept in row.
    waitUntil { (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { text in shownTexts(it) }.also { row = it } != null }
    row!!.performClick()
}

/** Waits for the screen this one opens next. */
fun Activity.nextScreen(): Intent {
    var next: Intent? = null
    // nextStartedActivity removes the start it returns, so each start is seen only once.
    waitUntil { shadowOf(this).nextStartedActivity?.also { next = it } != null }
    return next!!
}

/** Signs in on the login screens with the code the stand-in server prints; returns the screen the app opens next. */
fun signIn(mobile: String): Intent {
    // Reading server first makes sure it exists before the login screen contacts it.
    StubBackend.server
    val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
    login.type(R.id.mobile, mobile)
    // The number is read back from the widget and the code is asked for in that form, which may
    // differ from what was typed.
    val number = login.findViewById<IntlPhoneInput>(R.id.mobile).number
    login.tap(R.id.login)
    // The first tap sends the number; the code field appears only after that.
    waitUntil { login.findViewById<View?>(R.id.otp) != null }
    login.type(R.id.otp, StubBackend.server.codeFor(number))
    // The second tap submits the code.
    login.tap(R.id.login)
    return login.nextScreen()
}

/** Stores the session a login stores, obtained from the server directly (for jobs that start signed in). */
fun signedIn(mobile: String) {
    val app = RuntimeEnvironment.getApplication()
    val server = StubBackend.server
    // sendOtp must run first so the server holds a code for the number; verifyOtp then returns the
    // session.
    ApiRepository.sendOtp(mobile).blockingGet()
    val session = ApiRepository.verifyOtp(mobile, server.codeFor(mobile)).blockingGet()
    // Stores the token, refresh token, uuid and number under the login's keys; commit writes them
    // before the next step reads them.
    app.getSharedPreferences(app.getString(R.string.token_shared_pref_name), Context.MODE_PRIVATE).edit()
        .putString(app.getString(R.string.jwt_token), session.token)
        .putString(app.getString(R.string.jwt_refresh_token), session.refreshToken)
        .putString(app.getString(R.string.user_uuid), session.uuid).putString(app.getString(R.string.user_id), mobile).commit()
}

/**
 * Taps [pickerId], which starts the phone's contact picker (ACTION_PICK), and answers it with the one contact of
 * [PhoneContacts]: Robolectric has no contacts provider, so that one is registered under its authority.
 */
fun Activity.pickContact(pickerId: Int, name: String, number: String) {
    // The contact is set before the provider is registered, and query reads it on every call.
    PhoneContacts.contact = name to number
    Robolectric.setupContentProvider(PhoneContacts::class.java, AUTHORITY)
    tap(pickerId)
    // Drains every recorded start and keeps the last ACTION_PICK; last throws if the tap started
    // none.
    val pick = generateSequence { shadowOf(this).nextStartedActivityForResult }.last { it.intent.action == Intent.ACTION_PICK }
    // The result points at contact id 7, the only id PhoneContacts answers for.
    shadowOf(this).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.withAppendedPath(Contacts.CONTENT_URI, "7")))
}

/** The phone's contacts: one contact (id 7) with one number. */
class PhoneContacts : ContentProvider() {
    /**
     * Shared by every provider instance; pickContact sets it before each pick.
     */
    companion object {
        var contact = "" to ""
    }

    /**
     * A contacts path gets the single contact row; any other path is treated as a phone-number
     * query and gets the number only when the selection is exactly Phone.CONTACT_ID + " = 7",
     * otherwise an empty cursor.
     */
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?) =
        if (uri.pathSegments[0] == "contacts") MatrixCursor(arrayOf(Contacts._ID, Contacts.DISPLAY_NAME, Contacts.HAS_PHONE_NUMBER))
            .apply { addRow(arrayOf(7, contact.first, 1)) }
        else MatrixCursor(arrayOf(Phone.NUMBER)).apply { if (selection == Phone.CONTACT_ID + " = 7") addRow(arrayOf(contact.second)) }

    /**
     * onCreate reports success; the other operations do nothing: they give no type, no inserted
     * row and 0 changed rows.
     */
    override fun onCreate() = true
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
}

/** Opens the PDF viewer the app started; returns what it shows and the lines of the PDF it was given. */
fun openPdf(): Pair<String, List<String>> {
    var started: Intent? = null
    // Starts are read from the application's shadow, because any screen or worker may start the
    // viewer.
    waitUntil { latest({ shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }, { it }, PdfViewer::class.java)?.also { started = it } != null }
    val viewer = open(started!!, PdfViewer::class.java)
    // The viewer's PDF is read from report.pdf in the external pictures directory.
    val file = File(viewer.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "report.pdf")
    // Returns the viewer's texts joined with ", " together with the PDF's text split into lines.
    return shownTexts(viewer.findViewById(R.id.pdfView)).joinToString() to PDDocument.load(file).use { PDFTextStripper().getText(it).lines() }
}
