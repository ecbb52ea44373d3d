/*
 * Tests expense accounts and their expenses through the screens, using the shared step helpers to
 * tap, type and follow each started activity. expenses reads an account's stored transactions, and
 * addExpense writes one paid from Cash without the UI. addExpense dates each expense amount × 60
 * ms before now, so larger amounts are older. The tests cover adding, editing and listing
 * expenses, refusing an empty form, deleting only an account without expenses, and loading the
 * list's next page.
 */
package com.velrotix.accounting.expense

import com.velrotix.accounting.FreshApp
import com.velrotix.accounting.R
import com.velrotix.accounting.database.ExpenseRepository
import com.velrotix.accounting.entity.AccountEnum
import com.velrotix.accounting.entity.TransactionType
import com.velrotix.accounting.expense.accounts.AccountListActivity
import com.velrotix.accounting.expense.accounts.AddAccountActivity
import com.velrotix.accounting.expense.list.AddExpenseActivity
import com.velrotix.accounting.expense.list.ExpenseListActivity
import com.velrotix.accounting.steps.*
import com.velrotix.accounting.waitUntil
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

/** Issue 12: expense accounts and their expenses. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
class ExpenseJobsTest {
    @get:Rule val fresh = FreshApp()
    private fun expenses(accountId: Long) = runBlocking { dao().getTransactionsForAccount(accountId) }
    /**
     * Dates back by amount × 60 ms: 100 gives 6,000 ms and 2,500 gives 150,000 ms, so the smallest
     * amount is the newest.
     */
    private fun addExpense(amount: Long, account: AccountEnum) = runBlocking { ExpenseRepository(dao()).addExpense(0, amount,
        AccountEnum.Cash.id, System.currentTimeMillis() - amount * 60, account.id, "Paid for $account", "") }

    @Test
    fun addElectricityAndTwoExpensesSeeThemAndHomeThenEditOne() {
        val home = openHome()
        home.tap(R.id.expense_btn)
        follow<AccountListActivity>(home) { accounts ->
            accounts.expectShown(R.id.account_list, "Other", "Rent", exactly = true)
            accounts.tap(R.id.add_expense_account_btn)
            follow<AddAccountActivity>(accounts) {
                it.tap(R.id.add_vendor_button)
                // An empty account name is refused with a toast.
                assertEquals("Enter valid name", ShadowToast.getTextOfLatestToast())
                it.type(R.id.account_name, "Electricity"); it.tap(R.id.add_vendor_button)
            }
            accounts.expectShown(R.id.account_list, "Electricity", "Other", "Rent", exactly = true)
            // Upper-case text still matches, so the search ignores case.
            accounts.type(R.id.search, "ELEC")
            accounts.expectShown(R.id.account_list, "Electricity", exactly = true)
            accounts.tapRow(R.id.account_list, "Electricity")
            follow<ExpenseListActivity>(accounts) { list ->
                // 120 paid from Cash (the default), then 80 paid from Bank with a photo.
                list.tap(R.id.add_expense_button)
                follow<AddExpenseActivity>(list) { it.type(R.id.amount, "120"); it.type(R.id.remark, "bill"); it.tap(R.id.add_expense_button) }
                list.tap(R.id.add_expense_button)
                follow<AddExpenseActivity>(list) { it.pickAccount("Bank"); it.type(R.id.amount, "80"); it.takePhoto(); it.tap(R.id.add_expense_button) }
                // Newest first: the 80 expense, then the 120.
                list.expectShown(R.id.expense_list, "Electricity", "80", "Electricity", "120")
                // Edit the Bank one from its row: 90.
                list.editRow<AddExpenseActivity>(R.id.expense_list, "80", "80", "Bank") {
                    // Waits until the form has loaded the row's one photo before the edit is
                    // saved.
                    waitUntil { it.imageNames.size == 1 }
                    it.expectShown(R.id.amount, "80"); it.expectShown(R.id.account, "Bank"); it.type(R.id.amount, "90"); it.tap(R.id.add_expense_button)
                }
                // The edited row shows 90 in place of 80, with no extra row.
                list.expectShown(R.id.expense_list, "90", "120")
                list.finish()
            }
            accounts.finish()
        }
        // Only the Cash expense touches cash: -120. The Bank one doesn't.
        home.expectShown(R.id.cash_amount, "-120")
        val electricity = runBlocking { dao().getExpenseAccounts() }.first { it.name == "Electricity" }.id
        val saved = expenses(electricity)
        // 120 is stored as 12,000 with its remark, and the edited expense as 9,000 from Bank. The
        // edit changed the existing transaction.
        assertEquals(listOf(Triple(AccountEnum.Cash.id, 12000L, "bill"), Triple(AccountEnum.Bank.id, 9000L, "")),
            saved.map { Triple(it.creditAccount, it.amount, it.comment) })
        assertTrue(saved.all { it.type == TransactionType.Expense && it.debitAccount == electricity })
        // The photo is still attached after the edit.
        assertEquals(1, runBlocking { dao().getTransactionImages(saved[1].id) }.size)
    }

    @Test
    fun emptyAmountIsRefusedAndOnlyAnAccountWithoutExpensesIsDeleted() {
        // 5,000 hundredths shows in the list as 50.
        addExpense(5000, AccountEnum.Rent)
        val form = open<AddExpenseActivity>("debit_account" to "Rent", "debit_account_id" to "10")
        form.tap(R.id.add_expense_button)
        assertEquals("Please enter correct details", ShadowToast.getTextOfLatestToast())
        // With no amount typed, the form is refused and no second expense is written.
        assertEquals(1, expenses(AccountEnum.Rent.id).size)
        val rent = open<ExpenseListActivity>("debit_account" to "Rent", "debit_account_id" to "10")
        // The list opened with id "10" shows the expense added to Rent.
        rent.expectShown(R.id.expense_list, "50")
        shadowOf(rent).clickMenuItem(R.id.delete_button)
        // An account with expenses can't be deleted.
        assertEquals("Please delete the transactions first.", ShadowToast.getTextOfLatestToast())
        val other = open<ExpenseListActivity>("debit_account" to "Other", "debit_account_id" to "11")
        other.expectShown(R.id.no_data_layout, "No transaction added.")
        shadowOf(other).clickMenuItem(R.id.delete_button)
        waitUntil { other.isFinishing }
        // The account without expenses was removed, so only Rent remains.
        assertEquals(listOf("Rent"), runBlocking { dao().getExpenseAccounts() }.map { it.name })
    }

    @Test
    fun expenseListLoadsTheNextPageAtTheEndWithoutRepeats() {
        (1..25).forEach { addExpense(it * 100L, AccountEnum.Rent) }
        // 25 expenses: the first page holds 20, and scrolling to the end brings the count to 25
        // with no row repeated.
        assertEquals(25, open<ExpenseListActivity>("debit_account" to "Rent", "debit_account_id" to "10").scrollToEnd(R.id.expense_list, 20, 25))
    }
}
