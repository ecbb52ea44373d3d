/*
 * Drives the cheque screens end to end under Robolectric. download has another install upload
 * vendor cheque payments and then pulls them into this signed-in install. chequeList opens the
 * list from the drawer menu, and opened launches the next screen from the intents started so far.
 * The tests check the list's paging, search and total. They also check the process, cancel and
 * delete cycle of a cheque against the database and the queued sync work.
 */
package com.velrotix.accounting.cheque

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.work.WorkManager
import com.google.android.material.navigation.NavigationView
import com.velrotix.accounting.FreshApp
import com.velrotix.accounting.NavigationDrawer
import com.velrotix.accounting.R
import com.velrotix.accounting.steps.downloadHome
import com.velrotix.accounting.steps.open
import com.velrotix.accounting.steps.signedIn
import com.velrotix.accounting.steps.tapRow
import com.velrotix.accounting.steps.type
import com.velrotix.accounting.database.AccountingDatabase
import com.velrotix.accounting.entity.AccountEnum
import com.velrotix.accounting.entity.AccountTypeEnum
import com.velrotix.accounting.entity.ContactTypeEnum
import com.velrotix.accounting.entity.TransactionType
import com.velrotix.accounting.models.AccountSyncItem
import com.velrotix.accounting.models.ChequeSyncItem
import com.velrotix.accounting.models.ContactSyncItem
import com.velrotix.accounting.models.TransactionSyncItem
import com.velrotix.accounting.rest.ApiRepository
import com.velrotix.accounting.shownTexts
import com.velrotix.accounting.waitUntil
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Issue 16: cheques another install put on the server come down with the first download; list and detail. */
@RunWith(RobolectricTestRunner::class)
class ChequeJobsTest {
    @get:Rule val fresh = FreshApp()
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Lazy, so the database is first opened inside a test body, after the rule has run.
     */
    private val dao by lazy { AccountingDatabase.getDatabase(app).accountingDao() }
    /**
     * Milliseconds in a day (24 × 60 × 60 × 1000). Each cheque is dated one day after the one
     * before, so a higher index is always the newer cheque.
     */
    private val day = 86_400_000L

    /**
     * Another install of the shop ([digits]) syncs [count] vendor cheque payments (transaction i, cheque 100 + i:
     * 10 x i, odd ones to Acme, even ones to Zenith, the first with a photo); this install, signed in, downloads them.
     */
    private fun download(digits: String, count: Int): NavigationDrawer {
        signedIn("+91$digits")
        val payable = AccountSyncItem(AccountEnum.Payable.id, "Payable", AccountTypeEnum.Liabilities)
        val cheque = AccountSyncItem(AccountEnum.Cheque.id, "Cheque", AccountTypeEnum.Asset)
        for (i in 1..count) {
            // Vendor id is 2 - i % 2: i = 1 gives 1, i = 2 gives 2. The two vendors therefore
            // alternate, and each holds half of the cheques.
            val vendor = ContactSyncItem(2L - i % 2, if (i % 2 == 1) "Acme" else "Zenith", "000", ContactTypeEnum.Vendor)
            // Cheque ids start at 101, so CHQ-01 is cheque 101 and CHQ-02 is cheque 102, the ids
            // the second test reads back.
            val document = ChequeSyncItem(100L + i, "CHQ-%02d".format(i), i.toLong(), null, vendor.id, 1_700_000_000_000 + i * day)
            // Amounts are stored in hundredths: i = 22 stores 22,000, which the list shows as 220.
            val item = TransactionSyncItem(i.toLong(), TransactionType.VendorChequePayment, i * 1_000L, payable, cheque,
                vendor, "", document, imageUrls = if (i == 1) listOf("cheque-1.jpg") else emptyList())
            // Each upload is asserted, so a failed sync stops the test here and not later as a
            // missing row.
            assertTrue(ApiRepository.syncTransaction(item).execute().isSuccessful)
        }
        // The download runs once, after every upload, so all count cheques arrive together.
        return downloadHome()
    }

    /**
     * generateSequence stops at the first null, so this drains every intent started so far. It
     * opens the last one aimed at screen and throws NoSuchElementException if none is.
     */
    private fun <T : Activity> opened(from: Activity, screen: Class<T>): T = open(
        generateSequence { shadowOf(from).nextStartedActivity }.last { it.component?.className == screen.name }, screen)

    private fun chequeList(home: NavigationDrawer): ChequeListActivity {
        // Fires the drawer's cheque item as if it were tapped.
        home.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_cheques, 0)
        return opened(home, ChequeListActivity::class.java)
    }

    private fun rows(list: Activity) = list.findViewById<RecyclerView>(R.id.cheque_list)
    /**
     * Counts the WorkInfos under one unique work name; 1 means the job was enqueued exactly once.
     */
    private fun queued(name: String) = WorkManager.getInstance(app).getWorkInfosForUniqueWork(name).get().size

    @Test
    fun listsSearchesTotalsAndPagesTheDownloadedCheques() {
        // 22 cheques, more than the first page holds.
        val list = chequeList(download("9755500001", 22))
        // The first page stops at 20 rows.
        waitUntil { rows(list).adapter!!.itemCount == 20 }
        // The total covers all 22 cheques, not just the shown page: 10 × (1 + … + 22) = 10 × 253 =
        // 2530.
        assertEquals("2530", list.findViewById<TextView>(R.id.cheque_amount).text.toString())
        val first = shownTexts(rows(list).getChildAt(0))
        // Newest first: cheque 22 is even, so it goes to the second vendor for 220.
        assertTrue(first.toString(), first.containsAll(listOf("Zenith", "CHQ-22", "220")))
        // Scrolling far past the end makes the list fetch its next page, bringing the count to 22.
        rows(list).scrollBy(0, 100_000)
        waitUntil { rows(list).adapter!!.itemCount == 22 }
        list.type(R.id.search, "Zen")
        // The 11 even-numbered cheques all belong to the vendor the search text matches.
        waitUntil { rows(list).adapter!!.itemCount == 11 }
        list.type(R.id.search, "CHQ-07")
        // A cheque number matches exactly one row; 7 is odd, so its vendor is the first one.
        waitUntil { rows(list).adapter!!.itemCount == 1 }
        assertTrue(shownTexts(rows(list).getChildAt(0)).contains("Acme"))
    }

    @Test
    fun marksAChequeProcessedCancelsItAndDeletesAnother() {
        val home = download("9755500002", 2)
        val list = chequeList(home)
        // Waits until both rows are laid out so tapRow can find the CHQ-01 row.
        waitUntil { rows(list).childCount == 2 }
        list.tapRow(R.id.cheque_list, "CHQ-01")
        // CHQ-01 is cheque 101, for 10, and it is the only cheque with a photo.
        var cheque = opened(list, ChequeViewActivity::class.java)
        waitUntil { cheque.findViewById<TextView>(R.id.cheque_status).text == "Cheque Submitted" }
        // Its photo opens from the compressed folder, where the app keeps every photo.
        cheque.findViewById<View>(R.id.image_layout).performClick()
        val photo = shadowOf(cheque).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to "content://${app.packageName}.provider/compressed/cheque-1.jpg", photo.action to photo.dataString)

        cheque.findViewById<View>(R.id.process_cheque_btn).performClick()
        // Processing writes processedTransactionId in the background, so the test polls the row
        // until it is set.
        waitUntil { runBlocking { dao.getChequeById(101) }.processedTransactionId != null }
        val processed = runBlocking { dao.getChequeById(101) }.processedTransactionId!!
        // The new payment transaction gets its own sync job, named after its id.
        waitUntil { queued("transaction_sync_$processed") == 1 }
        val cash = open(Intent(app, NavigationDrawer::class.java), NavigationDrawer::class.java)
        // Home shows cash at -10: processing paid the cheque's 10 out of cash.
        waitUntil { cash.findViewById<TextView>(R.id.cash_amount).text.toString() == "-10" }
        // After processing, the cheque view starts itself again. The test waits for that intent
        // and reopens the view with the same intent to read the new status.
        waitUntil { shadowOf(cheque).nextStartedActivity?.component?.className == ChequeViewActivity::class.java.name }
        cheque = open(cheque.intent, ChequeViewActivity::class.java)
        waitUntil { cheque.findViewById<TextView>(R.id.cheque_status).text == "Processed" }
        shadowOf(cheque).clickMenuItem(R.id.delete_menu)
        // A processed cheque can't be deleted; the toast says it must be cancelled first.
        assertEquals("Can't delete a processed cheque. Cancel first", ShadowToast.getTextOfLatestToast())

        // On a processed cheque, the same button cancels the processing.
        cheque.findViewById<View>(R.id.process_cheque_btn).performClick()
        waitUntil { runBlocking { dao.getChequeById(101) }.processedTransactionId == null }
        // Cancelling removes the payment, so cash returns from -1,000 hundredths to 0.
        assertEquals(0L, runBlocking { dao.getAccountBalance(AccountEnum.Cash.id) })
        // The removed payment is queued for deletion on the server under the id it was synced
        // with.
        waitUntil { queued("transaction_delete_$processed") == 1 }

        // CHQ-02 is cheque 102, whose downloaded transaction has id 2.
        list.tapRow(R.id.cheque_list, "CHQ-02")
        val other = opened(list, ChequeViewActivity::class.java)
        waitUntil { other.findViewById<TextView>(R.id.cheque_status).text == "Cheque Submitted" }
        shadowOf(other).clickMenuItem(R.id.delete_menu)
        // A successful delete closes the cheque view.
        waitUntil { other.isFinishing }
        // Lists cheques with "%" as the search pattern, and only CHQ-01 is left.
        assertEquals(listOf("CHQ-01"), runBlocking { dao.findChequesWithContact("%") }.map { it.chequeNumber })
        // Deleting the cheque also removes its transaction 2 from the database.
        assertEquals(null, runBlocking { dao.getAccountTransactionById(2) })
        waitUntil { queued("transaction_delete_2") == 1 }
    }
}
