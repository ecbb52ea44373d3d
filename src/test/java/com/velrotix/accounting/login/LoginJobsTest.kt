/*
 * Robolectric tests drive login, token refresh, the shop name, the opening balance, the upgrade
 * screen and the offline retry against StubBackend's server. Results are read from three places:
 * the token preferences file, the intents each screen starts, and toasts. Each test runs under the
 * FreshApp rule. The steps helpers sign a user in wherever a test does not walk the code screens
 * itself. Order matters: the server must be touched and the preferences committed before the
 * activity that reads them is built, because commit() writes synchronously.
 */
package com.velrotix.accounting.login

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.*
import com.google.android.material.navigation.NavigationView
import com.velrotix.accounting.*
import com.velrotix.accounting.database.AccountingDatabase
import com.velrotix.accounting.entity.*
import com.velrotix.accounting.models.ResponseStatus
import com.velrotix.accounting.rest.ApiRepository
import com.velrotix.accounting.steps.expectShown
import com.velrotix.accounting.steps.nextScreen
import com.velrotix.accounting.steps.open
import com.velrotix.accounting.steps.signIn
import com.velrotix.accounting.steps.signedIn
import com.velrotix.accounting.steps.tap
import com.velrotix.accounting.steps.type
import kotlinx.coroutines.runBlocking
import org.junit.Assert.*
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import retrofit2.HttpException
import java.time.Duration

/** Log in by OTP, token refresh, shop name, opening balance, upgrade and no connection (issue 8). */
@RunWith(RobolectricTestRunner::class)
class LoginJobsTest {
    @get:Rule
    val fresh = FreshApp()
    /**
     * The application context and the preferences file named by R.string.token_shared_pref_name,
     * which holds the tokens, user id and login flags that these tests read and overwrite.
     */
    private val app = RuntimeEnvironment.getApplication()
    private val prefs = app.getSharedPreferences(app.getString(R.string.token_shared_pref_name), Context.MODE_PRIVATE)
    /**
     * Reads a stored value by its string-resource key, whatever its type. It is null when the key
     * was never written, so a missing flag fails an equality check instead of throwing.
     */
    private fun pref(key: Int) = prefs.all[app.getString(key)]

    @Test
    fun logsInByOtp() {
        val server = StubBackend.server
        // A turned screen shows its one number step again, not a second on top.
        val controller = Robolectric.buildActivity(LoginActivity::class.java).setup().recreate()
        val login = controller.get()
        assertEquals(1, login.supportFragmentManager.fragments.size)
        // An empty number is refused: the button is off and a click asks for no code.
        assertFalse(login.findViewById<View>(R.id.login).isEnabled)
        // The click still reaches the disabled button. Idling the main looper lets any posted work
        // run, so a null otp view then proves no code screen opened.
        login.tap(R.id.login)
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(login.findViewById<View?>(R.id.otp))
        login.type(R.id.mobile, "9876500001")
        assertTrue(login.findViewById<View>(R.id.login).isEnabled)
        login.tap(R.id.login)
        // The app goes to the background before the server answers: the code screen is there on return.
        controller.pause().stop()
        // The code fragment must be added while the activity is stopped. Its otp view only has to
        // exist after restart and resume.
        waitUntil { login.supportFragmentManager.fragments.any { it is OtpFragment } }
        controller.restart().resume()
        waitUntil { login.findViewById<View?>(R.id.otp) != null }
        // A wrong code leaves the user on the code screen.
        login.type(R.id.otp, "0000000")
        login.tap(R.id.login)
        waitUntil { ShadowToast.getTextOfLatestToast() == "Login failed. Please retry" }
        assertNull(shadowOf(login).nextStartedActivity)
        // A new code can be asked for once the 4-minute countdown ends.
        val first = server.codeFor("+919876500001")
        assertEquals(View.GONE, login.findViewById<View>(R.id.resend_otp_layout).visibility)
        // Advancing the main looper's clock by the full four minutes ends the countdown, so the
        // resend control can be tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4))
        login.tap(R.id.resend_otp)
        waitUntil { login.findViewById<View>(R.id.resend_otp_layout).visibility == View.GONE }
        // The regex accepts 03:xx as well as 04:xx because some seconds may pass before the check.
        // The server's new code must differ from the first.
        assertTrue(login.findViewById<TextView>(R.id.timer).text.matches(Regex("0[34]:[0-5][0-9]")))
        val code = server.codeFor("+919876500001")
        assertNotEquals(first, code)
        // The SMS retriever's broadcast fills in the code (Play services never start it here).
        val otpScreen = login.supportFragmentManager.fragments.filterIsInstance<OtpFragment>().single()
        // The receiver is called directly with a SUCCESS status and a message holding the code. It
        // must take the code out of the message text and put it into the otp field.
        otpScreen.smsReceiver!!.onReceive(app, Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
            .putExtra(SmsRetriever.EXTRA_STATUS, Status(CommonStatusCodes.SUCCESS))
            .putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, "Your code is $code"))
        assertEquals(code, login.findViewById<TextView>(R.id.otp).text.toString())
        // The screen turns: the code step still knows the number.
        val turned = controller.recreate().get()
        // Nothing is typed after recreate(), so this tap logs in only if the filled otp field also
        // survived the recreation.
        turned.tap(R.id.login)
        // A first login goes home as a first run, with the login screens cleared.
        val next = turned.nextScreen()
        assertEquals(NavigationDrawer::class.java.name, next.component!!.className)
        assertTrue(next.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        // first_run defaults to false here, so a missing extra fails the check.
        assertTrue(next.getBooleanExtra("first_run", false))
        // The stored user id is the typed number with +91 in front. A first login sets both the
        // data-sync flag and the new-user flag.
        assertEquals(listOf("+919876500001", true, true),
            listOf(pref(R.string.user_id), pref(R.string.need_data_sync), pref(R.string.new_user_login)))
        // The token is kept to compare with the one the second login stores.
        val token = pref(R.string.jwt_token)
        // The first login activity is paused and stopped before signIn walks the login again.
        controller.pause().stop()
        // The same user again lands home, keeping the local data.
        val again = signIn("9876500001")
        // first_run defaults to true here, so only an explicit false passes. The second login also
        // stores a new token and turns new_user_login false.
        assertEquals(listOf(NavigationDrawer::class.java.name, false), listOf(again.component!!.className, again.getBooleanExtra("first_run", true)))
        assertNotEquals(token, pref(R.string.jwt_token))
        assertEquals(false, pref(R.string.new_user_login))
    }

    @Test
    fun refreshesAnUnknownToken() {
        // signedIn gives the user working tokens. Only the access token is then replaced by one
        // the server does not know.
        signedIn("+919876500002")
        prefs.edit().putString(app.getString(R.string.jwt_token), "unknown").commit()
        // updateUser still succeeds, so the request path must refresh with the stored refresh
        // token and retry. Afterwards the stored access token is no longer the bad one.
        assertEquals(ResponseStatus.Success, ApiRepository.updateUser("Corner Shop").blockingGet().status)
        assertNotEquals("unknown", pref(R.string.jwt_token))
        // A refresh the server refuses hands its 401 to the caller.
        prefs.edit().putString(app.getString(R.string.jwt_token), "unknown")
            .putString(app.getString(R.string.jwt_refresh_token), "unknown").commit()
        // With the refresh token also unknown, the refresh fails and blockingGet throws the
        // HttpException.
        val refused = assertThrows(HttpException::class.java) { ApiRepository.updateUser("Corner Shop").blockingGet() }
        assertEquals(401, refused.code())
    }

    @Test
    fun setsTheShopName() {
        signedIn("+919876500003")
        val settings = Robolectric.buildActivity(AccountSettingsActivity::class.java).setup().get()
        val shown = settings.findViewById<TextView>(R.id.shop_name)
        // With no store name stored, settings shows a placeholder in red.
        assertEquals("Add Store Name", shown.text.toString())
        assertEquals(Color.RED, shown.currentTextColor)
        settings.tap(R.id.edit_icon)
        // The editor is built from the intent that settings started, so it gets whatever extras
        // the edit icon put in.
        val edit = Robolectric.buildActivity(AddShopDetailsActivity::class.java, settings.nextScreen()).setup().get()
        assertEquals("Add Business Name", edit.title)
        // A blank name is refused without asking the server.
        edit.type(R.id.shop_name, "  ")
        edit.tap(R.id.add_vendor_button)
        assertNull(ShadowDialog.getLatestDialog())
        edit.type(R.id.shop_name, "Corner Shop")
        edit.tap(R.id.add_vendor_button)
        // Saving goes home and stores the name in preferences and on the server, whose sendOtp
        // answer now reports store details as present. A new settings screen then shows the name.
        assertEquals(NavigationDrawer::class.java.name, edit.nextScreen().component!!.className)
        assertEquals("Corner Shop", pref(R.string.store_name))
        assertTrue(ApiRepository.sendOtp("+919876500003").blockingGet().storeDetailsPresent)
        val again = Robolectric.buildActivity(AccountSettingsActivity::class.java).setup().get()
        assertEquals("Corner Shop", again.findViewById<TextView>(R.id.shop_name).text.toString())
    }

    @Test
    fun recordsTheOpeningBalance() {
        letNetworkWorkRun()
        // A fresh install: nothing opens the database before this first login's home does.
        val firstHome = open(signIn("9876500004"), NavigationDrawer::class.java)
        // Home asks for the opening cash once its first download is done.
        val screen = open(firstHome.nextScreen(), AddOpeningBalanceActivity::class.java)
        // The DAO is taken only now, after the first home has opened the database.
        val dao = AccountingDatabase.getDatabase(app).accountingDao()
        // An empty amount records nothing.
        screen.type(R.id.opening_balance_amount, "")
        screen.tap(R.id.add_vendor_button)
        // Idling the looper lets any save run before the table is checked for rows.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(runBlocking { dao.getRecentTransactionsWithContact(10, 0) }.isEmpty())
        // Typed key by key, through the field's input filter.
        screen.findViewById<EditText>(R.id.opening_balance_amount).text.append("3075.25")
        screen.tap(R.id.add_vendor_button)
        val home = screen.nextScreen()
        assertEquals(NavigationDrawer::class.java.name, home.component!!.className)
        assertTrue(home.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        open(home, NavigationDrawer::class.java).expectShown(R.id.cash_amount, "3,075")
        val row = runBlocking { dao.getRecentTransactionsWithContact(10, 0) }.single()
        // 3075.25 is stored as 307525 cents, typed OpeningBalance and debited to Cash. Home shows
        // it without the cents, as 3,075.
        assertEquals(listOf(307525L, TransactionType.OpeningBalance, AccountEnum.Cash.id), listOf(row.amount, row.type, row.debitAccount))
        // Polls for up to 30 seconds until the server's full download holds a transaction with the
        // local row's id and amount, which proves the row was uploaded.
        waitUntil(30_000) { ApiRepository.fetchAllData().execute().body()!!.transactions.any { it.transaction_id == row.id && it.amount == 307525L } }
    }

    @Test
    fun showsTheUpgradePrice() {
        // need_data_sync is committed as false before home is built.
        prefs.edit().putBoolean(app.getString(R.string.need_data_sync), false).commit()
        // The expression is evaluated only so that the stub server exists. Its value is unused.
        StubBackend.server
        val home = Robolectric.buildActivity(NavigationDrawer::class.java).setup().get()
        home.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_upgrade, 0)
        // The upgrade screen is built from the intent the drawer item started. The price comes
        // from the server, so the test waits for 999 to appear.
        val upgrade = Robolectric.buildActivity(UpgradeActivity::class.java, home.nextScreen()).setup().get()
        waitUntil { upgrade.findViewById<TextView>(R.id.upgrade_price).text.toString() == "999" }
        upgrade.tap(R.id.upgrade_btn)
        assertEquals("Please contact sales 911234567890", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun offersARetryWithoutConnection() {
        // A first download that the server refuses (a session it no longer knows) ends on the same retry.
        StubBackend.server
        // With both tokens unknown, the first download fails with the server's refusal.
        prefs.edit().putString(app.getString(R.string.jwt_token), "unknown")
            .putString(app.getString(R.string.jwt_refresh_token), "unknown").commit()
        val refused = Robolectric.buildActivity(NavigationDrawer::class.java).setup().get()
        assertEquals(NoInterNet::class.java.name, refused.nextScreen().component!!.className)
        // A null active network makes the connectivity shadow report no connection to the second
        // home.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        val home = Robolectric.buildActivity(NavigationDrawer::class.java).setup().get()
        val offline = home.nextScreen()
        assertEquals(NoInterNet::class.java.name, offline.component!!.className)
        val retry = Robolectric.buildActivity(NoInterNet::class.java, offline).setup().get()
        // Retry restarts the app at StartActivity with the task cleared, instead of returning to
        // home.
        retry.tap(R.id.retry_btn)
        val restart = retry.nextScreen()
        assertEquals(StartActivity::class.java.name, restart.component!!.className)
        assertTrue(restart.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
    }
}
