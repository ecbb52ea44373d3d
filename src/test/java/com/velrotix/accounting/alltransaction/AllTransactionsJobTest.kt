/*
 * Tests of the All transactions screen. Rows are grouped under day headers and then type headers
 * with totals, 20-row pages load as the list scrolls, and a row from a later page is placed under
 * its own group. Books records entries directly through the app's repositories on the IO
 * dispatcher, after ready() waits for the seeded chart of accounts. march2024 gives fixed dates.
 * screenTexts lays the screen out on a tall window so that shownTexts can see the rows.
 */
package com.velrotix.accounting.alltransaction

import android.app.Activity
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.navigation.NavigationView
import com.velrotix.accounting.FreshApp
import com.velrotix.accounting.NavigationDrawer
import com.velrotix.accounting.R
import com.velrotix.accounting.database.AccountDao
import com.velrotix.accounting.database.AccountingDatabase
import com.velrotix.accounting.database.ExpenseRepository
import com.velrotix.accounting.database.PurchaseRepository
import com.velrotix.accounting.database.TransactionRecorder
import com.velrotix.accounting.entity.AccountEnum
import com.velrotix.accounting.entity.Contact
import com.velrotix.accounting.entity.ContactTypeEnum
import com.velrotix.accounting.entity.TransactionType
import com.velrotix.accounting.shownTexts
import com.velrotix.accounting.steps.openHome
import com.velrotix.accounting.waitUntil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.Calendar

/** Records as the add screens do, through the app's repositories (amounts in hundredths). */
internal object Books {
    /**
     * This is a getter, so each call reaches the current database after FreshApp has reset it.
     */
    private val dao: AccountDao get() = AccountingDatabase.getDatabase(RuntimeEnvironment.getApplication()).accountingDao()
    /**
     * Runs a suspend DAO block to completion on Dispatchers.IO and returns its result to the test
     * thread.
     */
    fun <T> db(block: suspend AccountDao.() -> T): T = runBlocking(Dispatchers.IO) { dao.block() }
    /** The chart of accounts is seeded on the database's own thread once it is created. */
    fun ready() = waitUntil { db { getIdOfAccounts() }.size == AccountEnum.values().size }
    /**
     * Records a Cash-to-Sale sale with the description "counter", which the tests use to recognise
     * sale rows.
     */
    fun sale(amount: Long, date: Long) = db { TransactionRecorder(this).recordSale(0, amount, date,
        AccountEnum.Cash.id, AccountEnum.Sale.id, "counter", "Sale") }
    /**
     * Pays [amount] from Cash for [account]. The description names the enum entry, as in "Paid for
     * Rent".
     */
    fun expense(amount: Long, account: AccountEnum, date: Long) = db { ExpenseRepository(this).addExpense(0, amount,
        AccountEnum.Cash.id, date, account.id, "Paid for $account", "") }
    /** Cash to Bank, as CashTransferActivity records a withdrawal from Cash. */
    fun transfer(amount: Long, date: Long) = db { TransactionRecorder(this).recordTransfer(0, amount, date,
        AccountEnum.Bank.id, AccountEnum.Cash.id, "to bank", "Transfer") }
    /**
     * Inserts a vendor contact with id 0 and returns what insertContact returns.
     */
    fun vendor(name: String) = db { insertContact(Contact(0, name, "000", ContactTypeEnum.Vendor.id)) }
    fun purchase(amount: Long, date: Long, vendor: Long) = db { PurchaseRepository(this).addPurchase(0, amount, date,
        "NA", "", "Purchase", vendor) }
}

/** 10:00 on the given day of March 2024, local time. */
internal fun march2024(day: Int) = Calendar.getInstance().apply { set(2024, Calendar.MARCH, day, 10, 0, 0) }.timeInMillis

/** Opens All transactions from home's drawer. */
internal fun openAllTransactions(home: NavigationDrawer): AllTransactionsActivity {
    home.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_gallery, 0)
    // The drawer action only starts the activity, so the screen is built from home's next started
    // intent.
    return Robolectric.buildActivity(AllTransactionsActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
}

/** Lays the screen out on a tall phone window and returns what it shows. */
internal fun screenTexts(activity: Activity): List<String> {
    val root = activity.window.decorView
    // Uses a height of 2400 px so that more rows get laid out than on a 1280-px window.
    root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY))
    root.layout(0, 0, 720, 2400)
    return shownTexts(root)
}

/** The row of the screen's transaction list that shows [text]. */
internal fun Activity.rowShowing(text: String): View = findViewById<RecyclerView>(R.id.all_transaction_list)
    .let { list -> screenTexts(this); (0 until list.childCount).map { list.getChildAt(it) }.first { text in shownTexts(it) } }

@RunWith(RobolectricTestRunner::class)
class AllTransactionsJobTest {
    @get:Rule val fresh = FreshApp()

    @Test
    fun listsEveryTransactionByDayAndTypeWithTotals() {
        // Waits for the seeded accounts before anything is booked against them.
        Books.ready()
        // On 10 March: a sale of 123.05, rent of 40 and a sale of 50. On 11 March: a transfer of
        // 200. On 1 March: 21 sales of 1 each, one minute apart.
        Books.sale(12305, march2024(10))
        Books.expense(4000, AccountEnum.Rent, march2024(10) + 60_000)
        Books.sale(5000, march2024(10) + 120_000)
        Books.transfer(20000, march2024(11))
        repeat(21) { Books.sale(100, march2024(1) + it * 60_000L) }
        val list = openAllTransactions(openHome(cash = null))
        waitUntil { "Cash Transfer" in screenTexts(list) }
        // The newest day comes first. The 10 March Sale header totals 123.05 + 50 and shows 173,
        // and its rows run newest first. The 1 March header shows 16 because the first page holds
        // 20 rows: 4 from later days and 16 of the 21 small sales.
        assertEquals(listOf("Mon, 11 Mar 2024", "Cash Transfer", "200", "Cash", "Transfer from Cash to Bank", "to bank", "200",
            "Sun, 10 Mar 2024", "Sale", "173", "Sale", "Sale", "counter", "50", "Sale", "Sale", "counter", "123",
            "Expense", "40", "Rent", "Cash", "40", "Fri, 01 Mar 2024", "Sale", "16"), screenTexts(list).take(26))
        // The list holds one page; scrolling to its end loads the rest.
        val adapter = list.findViewById<RecyclerView>(R.id.all_transaction_list).adapter as AllTransactionAdapter
        // Only one page of 20 rows is held at first.
        assertEquals(20, adapter.transactions.size)
        list.findViewById<RecyclerView>(R.id.all_transaction_list).scrollBy(0, 100_000)
        // After the scroll, the second page brings the total to 25.
        waitUntil { adapter.transactions.size == 25 }
        list.findViewById<RecyclerView>(R.id.all_transaction_list).scrollToPosition(0)
        // Back at the top, the 1 March Sale total now counts all 21 sales.
        assertEquals(listOf("Fri, 01 Mar 2024", "Sale", "21"), screenTexts(list).drop(23).take(3))
    }

    @Test
    fun aLaterPagesRowGoesUnderItsDayAndTypeAndARentRowNamesItsAccounts() {
        Books.ready()
        // Records 20 sales of 1 each on 1 March, one minute apart.
        repeat(20) { Books.sale(100, march2024(1) + it * 60_000L) }
        // A rent payment of the same day, booked as ExpenseRent (as another install may sync it): the first page
        // holds it and 19 sales, the second page the earliest sale.
        val rent = Books.expense(4000, AccountEnum.Rent, march2024(1) + 3_600_000L)
        // Retypes the booked expense as ExpenseRent directly through the DAO.
        Books.db { updateAccountTransaction(getAccountTransactionById(rent)!!.apply { type = TransactionType.ExpenseRent }) }
        val list = openAllTransactions(openHome(cash = null))
        val rows = list.findViewById<RecyclerView>(R.id.all_transaction_list)
        val adapter = rows.adapter as AllTransactionAdapter
        // The first page holds 20 rows: the rent and the 19 newest sales.
        waitUntil { adapter.transactions.size == 20 }
        rows.scrollBy(0, 100_000)
        // The second page holds just the earliest sale.
        waitUntil { adapter.transactions.size == 21 }
        screenTexts(list) // lays the list out, so it can go to its end
        rows.scrollToPosition(adapter.itemCount - 1)
        // The rent group's header reads "Rent Expense".
        val tail = screenTexts(list).dropWhile { it != "Rent Expense" }
        assertEquals(listOf("Rent Expense", "40", "Rent", "Cash", "40"), tail.take(5))
        // No sale row ("counter") may follow the rent group. So the later page's sale went under
        // its own day and type group instead of being appended at the end. The message prints the
        // tail.
        assertFalse(tail.toString(), "counter" in tail)
    }
}
