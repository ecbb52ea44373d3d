/*
 * Robolectric tests of the home screen (NavigationDrawer). They cover its balances and paged
 * recent-transaction list, the screens its buttons and drawer open, and its share intent. They
 * also cover the first download of a user's server data after sign-in, and the upload and later
 * delete of a sale. The FreshApp rule gives each test a new database and WorkManager. home() marks
 * the first download as done before it builds the activity, so only the sign-in test downloads.
 * The sync tests reach the stub server through ApiRepository and poll with waitUntil, because the
 * app does its work off the main thread.
 */
package com.velrotix.accounting

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.navigation.NavigationView
import com.velrotix.accounting.alltransaction.AllTransactionAdapter
import com.velrotix.accounting.alltransaction.AllTransactionsActivity
import com.velrotix.accounting.cashaccount.ChartOfAccountListActivity
import com.velrotix.accounting.credit.CustomerListActivity
import com.velrotix.accounting.database.*
import com.velrotix.accounting.entity.*
import com.velrotix.accounting.expense.accounts.AccountListActivity
import com.velrotix.accounting.login.*
import com.velrotix.accounting.models.*
import com.velrotix.accounting.purchase.vendorlist.VendorListActivity
import com.velrotix.accounting.report.ProfitReportActivity
import com.velrotix.accounting.rest.AccountingApiClient
import com.velrotix.accounting.rest.ApiRepository
import com.velrotix.accounting.sale.AddSaleActivity
import com.velrotix.accounting.sale.SaleListActivity
import com.velrotix.accounting.staff.StaffListActivity
import com.velrotix.accounting.steps.*
import com.velrotix.accounting.util.*
import kotlinx.coroutines.runBlocking
import org.junit.Assert.*
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.URL

/** Home screen, first download, upload and delete sync, share (issue 9). */
@RunWith(RobolectricTestRunner::class)
class HomeJobsTest {
    /**
     * This has to be a JUnit rule so that its after() runs after every test. It drops the
     * process-wide database and WorkManager before the next test builds its own.
     */
    @get:Rule
    val fresh = FreshApp()
    private val app = RuntimeEnvironment.getApplication()
    /**
     * This is the token preference file that the app reads. The tests write need_data_sync to it,
     * and read user_uuid and loading from it.
     */
    private val prefs = app.getSharedPreferences(app.getString(R.string.token_shared_pref_name), Context.MODE_PRIVATE)
    /**
     * This is a getter and not a stored value. FreshApp nulls the database singleton after each
     * test, so every access asks getDatabase for the current instance.
     */
    private val dao get() = AccountingDatabase.getDatabase(app).accountingDao()

    /**
     * Records a Cash-to-Sale sale of [cents] hundredths and returns the id that recordSale gives.
     * For example, 1000_00 appears on screen as 1,000.
     */
    private fun sale(cents: Long, date: Long = System.currentTimeMillis()): Long {
        // The reference accounts are written in the background when the database is created.
        waitUntil { runBlocking { dao.getAssetAccounts() }.isNotEmpty() }
        return runBlocking { TransactionRecorder(dao).recordSale(0, cents, date, AccountEnum.Cash.id, AccountEnum.Sale.id, "", "Sale") }
    }

    /** A home screen whose first download is done. */
    private fun home() = prefs.edit().putBoolean(app.getString(R.string.need_data_sync), false).commit()
        .let { Robolectric.buildActivity(NavigationDrawer::class.java).setup() }
    /**
     * Returns the text of each given TextView, in the order of the ids, so it can be compared with
     * a list of expected strings.
     */
    private fun Activity.shows(vararg ids: Int) = ids.map { findViewById<TextView>(it).text.toString() }
    /**
     * Counts what the adapter holds, not what is laid out, so the result tells how many pages have
     * loaded.
     */
    private fun Activity.rows() =
        (findViewById<RecyclerView>(R.id.all_transaction_list).adapter as AllTransactionAdapter).transactions.size
    /**
     * Returns the resource id that the sync icon's drawable was built from, which tells the done
     * state apart from the others.
     */
    private fun Activity.syncIcon() = shadowOf(findViewById<ImageView>(R.id.sync_icon).drawable).createdFromResId
    /**
     * The !! fails the test if the started intent names no component.
     */
    private fun Activity.opens(screen: Class<*>) = assertEquals(screen.name, nextScreen().component!!.className)
    /**
     * Fetches the server's data synchronously and returns its transaction ids. It is polled until
     * an upload arrives or a delete takes effect.
     */
    private fun serverIds() = ApiRepository.fetchAllData().execute().body()!!.transactions.map { it.transaction_id }

    @Test
    fun showsAmountsAndPagesRecentTransactions() {
        val home = home().get()
        // An empty database first shows the no-data layout.
        waitUntil { home.findViewById<View>(R.id.no_data_layout).visibility == View.VISIBLE }
        // Records 25 sales of 1,000 each. That is more than one 20-row page, and it gives a cash
        // total of 25 × 1,000 = 25,000.
        repeat(25) { sale(1000_00) }
        // A child screen that saved something returns DATA_CHANGED and the home screen reloads.
        home.tap(R.id.sale_btn)
        shadowOf(home).receiveResult(home.nextScreen(), Activity.RESULT_OK, Intent().putExtra(DataChangeEvent.DATA_CHANGED.name, true))
        // Only the first page of 20 rows has loaded.
        waitUntil { home.rows() == 20 }
        assertEquals(View.GONE, home.findViewById<View>(R.id.no_data_layout).visibility)
        // The balances are formatted with thousands separators. Receivable and payable stay 0
        // because only cash sales exist.
        assertEquals(listOf("25,000", "25,000", "0", "0"),
            home.shows(R.id.cash_amount, R.id.cheque_amount, R.id.receivable_amount, R.id.payable_amount))
        // Scrolling to the end of the list loads the next page.
        home.findViewById<RecyclerView>(R.id.all_transaction_list).scrollBy(0, 100_000)
        // The second page adds the remaining 5 rows, so 20 + 5 = 25.
        waitUntil { home.rows() == 25 }
    }

    @Test
    fun opensItsScreens() {
        val home = home().get()
        // Maps each button and fab to the activity it must start. Each one is tapped in turn, and
        // the next started screen is checked.
        mapOf(R.id.sale_btn to SaleListActivity::class, R.id.purchase_btn to VendorListActivity::class,
            R.id.expense_btn to AccountListActivity::class, R.id.cheque_btn to StaffListActivity::class,
            R.id.credit_btn to CustomerListActivity::class, R.id.reports_btn to ProfitReportActivity::class,
            R.id.sale_fab to AddSaleActivity::class, R.id.purchase_fab to VendorListActivity::class,
            R.id.expense_fab to AccountListActivity::class,
            // With no shop name yet, the name label asks for one.
            R.id.store_name to AddShopDetailsActivity::class
        ).forEach { (id, screen) -> home.tap(id); home.opens(screen.java) }
        // Drawer items are triggered through the menu's performIdentifierAction, the same call a
        // drawer tap makes.
        mapOf(R.id.nav_tools to AccountSettingsActivity::class, R.id.nav_gallery to AllTransactionsActivity::class,
            R.id.chart_of_accounts to ChartOfAccountListActivity::class
        ).forEach { (id, screen) ->
            home.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(id, 0)
            home.opens(screen.java)
        }
    }

    @Test
    fun sharesTheApp() {
        val home = home().get()
        home.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_share, 0)
        val share = home.nextScreen()
        // Sharing must send plain-text ACTION_SEND. Its text must end with a details?id= query
        // that names this build's application id.
        assertEquals(listOf(Intent.ACTION_SEND, "text/plain"), listOf(share.action, share.type))
        assertEquals(true, share.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("details?id=" + BuildConfig.APPLICATION_ID))
    }

    @Test
    fun downloadsTheServerDataOnFirstLogin() {
        // Another install of this user has sent a sale, a credit, a purchase and a cheque received.
        signedIn("+919876500011")
        // Builds the account part of a sync item from an AccountEnum entry: its id, its name and
        // its account type.
        fun account(a: AccountEnum) = AccountSyncItem(a.id, a.name, AccountTypeEnum.from(a.accountTypeId.toInt()))
        fun item(id: Long, type: TransactionType, cents: Long, debit: AccountEnum, credit: AccountEnum, contact: ContactSyncItem?,
                 cheque: ChequeSyncItem? = null) = TransactionSyncItem(id, type, cents, account(debit), account(credit), contact, "", cheque)
        // One customer contact is shared by the credit and by the cheque that pays part of it.
        val customer = ContactSyncItem(7, "Asha", "9876511111", ContactTypeEnum.Customer)
        // Each upload must succeed before the app downloads anything. Item 104 carries cheque
        // 000123, which is tied to transaction 104.
        listOf(item(101, TransactionType.Sale, 1500_00, AccountEnum.Cash, AccountEnum.Sale, null),
            item(102, TransactionType.CustomerCredit, 3000_00, AccountEnum.Receivable, AccountEnum.Sale, customer),
            item(103, TransactionType.Purchase, 700_00, AccountEnum.Purchase, AccountEnum.Payable,
                ContactSyncItem(8, "Ravi", "9876522222", ContactTypeEnum.Vendor)),
            item(104, TransactionType.CustomerCreditReceived, 1000_00, AccountEnum.Cheque, AccountEnum.Receivable, customer,
                ChequeSyncItem(5, "000123", 104, null, 7))
        ).forEach { assertEquals(true, ApiRepository.syncTransaction(it).execute().isSuccessful) }
        // This install holds a sale of an earlier user, and no session.
        sale(999_00)
        // Clearing the file removes the token and the need_data_sync flag, so the next start
        // behaves like a first login.
        prefs.edit().clear().commit()
        // Home is started with the sign-in intent.
        val home = Robolectric.buildActivity(NavigationDrawer::class.java, signIn("9876500011")).setup().get()
        // Exactly 4 rows must appear: the downloaded transactions replace the earlier user's 999
        // sale.
        waitUntil { home.rows() == 4 }
        // Cash 1,500 comes from the sale. Receivable is the 3,000 credit less the 1,000 received,
        // which is 2,000. Payable 700 comes from the purchase.
        assertEquals(listOf("1,500", "4,500", "2,000", "700"),
            home.shows(R.id.cash_amount, R.id.cheque_amount, R.id.receivable_amount, R.id.payable_amount))
        // The default of true makes a missing flag fail the check, so the download must have
        // written false.
        assertEquals(false, prefs.getBoolean(app.getString(R.string.need_data_sync), true))
        // The downloaded cheque keeps its number and is found by its transaction id.
        assertEquals("000123", runBlocking { dao.getChequeByTransactionId(104) }!!.number)
    }

    @Test
    fun uploadsAndDeletesASale() {
        signedIn("+919876500012")
        // Without this call, WorkManager would not run the sync work in this process.
        letNetworkWorkRun()
        val controller = home()
        val home = controller.get()
        // Waits for the icon to reach the done state before anything is recorded.
        waitUntil { home.syncIcon() == R.drawable.ic_cloud_done_24px }
        // The sale screen's after-save calls send the new sale and its photo.
        val id = sale(1200_00)
        // Writes three bytes at the path where ImageCompressor keeps compressed photos, so that
        // the upload has content to send.
        ImageCompressor.getCompressedFile(app, "photo1.jpg").apply { parentFile!!.mkdirs() }.writeBytes(byteArrayOf(1, 2, 3))
        AmountFormatter.saveImage("photo1.jpg", runBlocking { TransactionImageRepository(dao).addTransactionImage(id, "photo1.jpg") }, app)
        AmountFormatter.saveTransaction(id, app)
        // Allows up to 30 s for the sale to reach the server and for no ids to remain pending
        // sync.
        waitUntil(30_000) { id in serverIds() && runBlocking { dao.getPendingSyncIds() }.isEmpty() }
        waitUntil { runBlocking { dao.getTransactionImages(id) }.single().synced }
        // An empty uuid would point the image URL at the base path.
        val uuid = prefs.getString(app.getString(R.string.user_uuid), "")
        // The uploaded photo must come back from the image server under the user's uuid with the
        // same three bytes.
        assertEquals(listOf<Byte>(1, 2, 3), URL(AccountingApiClient.getImageBaseUrl() + "$uuid/photo1.jpg").readBytes().toList())
        // Pausing and resuming home makes it show the sync state again, and the icon must return
        // to done.
        controller.pause().resume()
        waitUntil { home.syncIcon() == R.drawable.ic_cloud_done_24px }
        // Deleted as the transaction screen does.
        runBlocking { AccountingDbRepository(dao).deleteAccountTransaction(id) }
        // The return home sends the delete (the icon shows sync only while the worker runs, too briefly to catch).
        controller.pause().resume()
        // Allows up to 30 s for the id to leave the server and for the pending-delete list to
        // empty.
        waitUntil(30_000) { id !in serverIds() && runBlocking { dao.getPendingDeleteSyncIds() }.isEmpty() }
        // The default of true makes a missing flag fail the check, so loading must have been
        // written false.
        assertFalse(prefs.getBoolean(app.getString(R.string.loading), true))
        controller.pause().resume()
        waitUntil { home.syncIcon() == R.drawable.ic_cloud_done_24px }
    }
}
