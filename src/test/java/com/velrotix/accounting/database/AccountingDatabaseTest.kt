/*
 * Checks the Room database directly through the DAO and the repositories built on it, without any
 * screen. Every call goes through db, which runs on Dispatchers.IO and blocks the test until the
 * call returns. The @Before step waits until all fixed accounts exist, so each test starts from
 * the seed rows. sale records a sale into Cash (or another account), and vendor inserts a vendor
 * contact. Amounts are in hundredths, and dates are small millisecond values chosen only for their
 * order.
 */
package com.velrotix.accounting.database

import com.velrotix.accounting.FreshApp
import com.velrotix.accounting.entity.AccountEnum
import com.velrotix.accounting.entity.AccountTransaction
import com.velrotix.accounting.entity.AccountTypeEnum
import com.velrotix.accounting.entity.Cheque
import com.velrotix.accounting.entity.Contact
import com.velrotix.accounting.entity.ContactTransaction
import com.velrotix.accounting.entity.ContactTypeEnum
import com.velrotix.accounting.entity.TransactionType
import com.velrotix.accounting.waitUntil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Issue 5: the Room database on disk, its seed rows and the rules the jobs rest on. */
@RunWith(RobolectricTestRunner::class)
class AccountingDatabaseTest {
    @get:Rule val fresh = FreshApp()
    private val app = RuntimeEnvironment.getApplication()
    private val dao by lazy { AccountingDatabase.getDatabase(app).accountingDao() }
    /**
     * Lazy like dao, so both are built on first use inside a test.
     */
    private val repo by lazy { AccountingDbRepository(dao) }

    // Off the main thread, as the app's coroutines run: Room refuses its blocking calls there.
    private fun <T> db(block: suspend AccountDao.() -> T): T = runBlocking(Dispatchers.IO) { dao.block() }
    /**
     * Debits the given account and credits Sale, so a cash sale raises the cash balance by its
     * amount.
     */
    private fun sale(amount: Long, date: Long, account: AccountEnum = AccountEnum.Cash) =
        db { TransactionRecorder(this).recordSale(0, amount, date, account.id, AccountEnum.Sale.id, "", "Sale") }
    private fun vendor(name: String) = db { insertContact(Contact(0, name, "000", ContactTypeEnum.Vendor.id)) }

    /** The seed rows are written on DatabaseExecutor after the first open. */
    @Before
    fun seeded() = waitUntil { db { getIdOfAccounts() }.size == AccountEnum.values().size }

    @Test
    fun firstOpenSeedsTypesAndTheFixedAccountsOnDisk() {
        // The database is a real file on disk under this name, not an in-memory one.
        assertTrue(app.getDatabasePath("clearbook_database").isFile)
        for (account in AccountEnum.values()) {
            val row = db { getAccount(account.id) }
            // Every AccountEnum entry has a row with the same name and account type.
            assertEquals(account.name to account.accountTypeId, row.name to row.accountTypeId)
        }
        val sqlite = AccountingDatabase.getDatabase(app).openHelper.readableDatabase
        // Reads a table's name column in id order into a list, one entry per row.
        fun names(table: String) = sqlite.query("SELECT name FROM $table ORDER BY id").use { c ->
            List(c.count) { c.moveToNext(); c.getString(0) } }
        // The contact types are the last seed list written, after the accounts the set-up waits for.
        waitUntil { names("ContactType").size == ContactTypeEnum.values().size }
        // The AccountType rows follow the order of the enum.
        assertEquals(AccountTypeEnum.values().map { it.name }, names("AccountType"))
        assertEquals(ContactTypeEnum.values().map { it.name }, names("ContactType"))
    }

    @Test
    fun accountBalanceCountsBothSidesAndTotalsKeepToThePeriod() {
        sale(50_000, 1_000)
        // Cash now holds 50,000 + 20,000 = 70,000.
        sale(20_000, 5_000)
        // Moves 10,000 from Cash to Bank, leaving 60,000 in cash.
        db { TransactionRecorder(this).recordTransfer(0, 10_000, 2_000, AccountEnum.Bank.id, AccountEnum.Cash.id, "", "") }
        assertEquals(60_000L, db { SummaryRepository(this).getCashBalance() })
        assertEquals(10_000L, db { getAccountBalance(AccountEnum.Bank.id) })
        // The end of the period is inclusive: up to 4,999 counts only the sale at 1,000, giving
        // 50,000. Up to 5,000 also counts the sale at 5,000, giving 70,000.
        assertEquals(50_000L, db { repo.getSaleTotal(0, 4_999) })
        assertEquals(70_000L, db { repo.getSaleTotal(0, 5_000) })
    }

    @Test
    fun contactTotalsByAccountListContactsWithoutTransactions() {
        val paid = vendor("Acme")
        vendor("Zenith")
        db { insertContact(Contact(0, "Buyer", "000", ContactTypeEnum.Customer.id)) }
        db { PurchaseRepository(this).addPurchase(0, 30_000, 1_000, "NA", "", "", paid) }
        // The first vendor bought 30,000 on credit and was paid 10,000 in cash.
        db { PurchaseRepository(this).addVendorCashPayment(amount = 10_000, createdDate = 2_000, remark = "", contactId = paid) }
        val vendors = db { repo.getVendorsWithPayable() }
        // Owed amounts come out negative (30,000 - 10,000 gives -20,000). A vendor with no
        // transactions is still listed at 0, and the customer is left out.
        assertEquals(listOf("Acme" to -20_000L, "Zenith" to 0L), vendors.map { it.name to it.amount })
    }

    @Test
    fun pagesComeNewestFirstFromTheOffset() {
        // The ids keep insertion order, but the dates run 1,000, 3,000, 2,000.
        val ids = listOf(1_000L, 3_000L, 2_000L).map { sale(100, it) }
        val summary = SummaryRepository(dao)
        // Newest first: the sale dated 3,000, then 2,000; offset 2 leaves only the one dated
        // 1,000.
        assertEquals(listOf(ids[1], ids[2]), db { summary.getRecentTransactions(0, 2) }.map { it.id })
        assertEquals(listOf(ids[0]), db { summary.getRecentTransactions(2, 2) }.map { it.id })
    }

    @Test
    fun deletingATransactionRecordsItUntilTheServerConfirms() {
        val id = sale(100, 1_000)
        db { repo.deleteAccountTransaction(id) }
        assertNull(db { repo.findTransaction(id) })
        // A deleted transaction's id stays pending until the server's confirmation is recorded.
        assertEquals(listOf(id), db { SummaryRepository(this).getPendingDeleteSyncIds() })
        db { repo.deleteDeletedTransaction(id) }
        // deleteDeletedTransaction clears the pending id, so nothing is left.
        assertEquals(emptyList<Long>(), db { getPendingDeleteSyncIds() })
    }

    @Test
    fun processingAChequePaysFromCashAndCancellingUndoesIt() {
        // As the first download stores a vendor's cheque payment: the transaction, its contact link and the cheque.
        val contact = Contact(40, "Acme", "000", ContactTypeEnum.Vendor.id)
        val payment = AccountTransaction(70, AccountEnum.Payable.id, AccountEnum.Cheque.id, 25_000,
            TransactionType.VendorChequePayment, "C-1", synced = true)
        // Ties cheque 9 for 25,000 to contact 40 and transaction 70.
        db { insertAll(emptyList(), listOf(contact), listOf(payment), listOf(Cheque(9, "C-1", 40, 25_000, 1_000, 70)),
            emptyList(), listOf(ContactTransaction(0, 40, 70))) }
        val cheques = ChequeRepository(dao)
        // Returns the id of the payment transaction that processing creates.
        val processed = db { cheques.processCheque(9) }
        assertEquals(processed, db { cheques.getCheque(9) }.processedTransactionId)
        // The payment comes out of cash: -25,000.
        assertEquals(-25_000L, db { getAccountBalance(AccountEnum.Cash.id) })
        // Once processed, the cheque no longer counts toward the cheque total.
        assertEquals(0L, db { cheques.getChequeTotal() })
        // The new payment is linked to the cheque's contact.
        assertEquals("Acme", db { repo.getContact(processed) }?.name)
        // Cancelling a processed cheque returns 0.
        assertEquals(0L, db { cheques.cancelCheque(9) })
        assertNull(db { cheques.getCheque(9) }.processedTransactionId)
        assertEquals(0L, db { getAccountBalance(AccountEnum.Cash.id) })
        // The cancelled payment waits to be deleted on the server.
        assertEquals(listOf(processed), db { getPendingDeleteSyncIds() })
        // A second cancel finds nothing to undo and returns -1.
        assertEquals(-1L, db { cheques.cancelCheque(9) })
    }

    @Test
    fun editingAnAccountReplacesItsOpeningBalance() {
        // Creating the account records an opening balance of 10,000 dated 1,000.
        db { repo.createAccount("Savings", 10_000, 1_000) }
        val id = db { repo.getAssetAccounts() }.single { it.name == "Savings" }.id
        db { repo.updateAccount(id, "Deposit", 25_000, 2_000) }
        assertEquals("Deposit", db { repo.getAccountName(id) })
        // The update replaces the opening-balance transaction instead of adding another, so the
        // count stays at 1.
        assertEquals(1, db { getCountOfTransactions(id) })
        assertEquals(25_000L to 2_000L, db { repo.getOpeningBalanceTransaction(id) }!!.let { it.amount to it.createdDate })
        assertEquals(25_000L, db { getAccountBalance(id) })
        // The opening balance's other side sits in Investment at -25,000, so the pair sums to
        // zero.
        assertEquals(-25_000L, db { getAccountBalance(AccountEnum.Investment.id) })
    }
}
