/*
 * Robolectric tests of cash and bank accounts. They cover adding accounts with opening balances
 * from the chart of accounts, transfers in both directions and the ledgers that show them, and
 * renaming and deleting accounts from a ledger. They also cover editing a transfer from its detail
 * screen, a photo taken while the transfer form is rebuilt, and ledger paging. id() resolves an
 * asset account's id from its name, ledger() opens that account's transaction list, and
 * Dialog.save fills in the add/edit account sheet. Amounts typed as currency are stored in
 * hundredths, so 500.75 becomes 50075.
 */
package com.velrotix.accounting.cashaccount

import android.app.Dialog
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import com.google.android.material.navigation.NavigationView
import com.velrotix.accounting.FreshApp
import com.velrotix.accounting.R
import com.velrotix.accounting.database.TransactionImageRepository
import com.velrotix.accounting.database.TransactionRecorder
import com.velrotix.accounting.entity.AccountEnum
import com.velrotix.accounting.entity.TransactionType
import com.velrotix.accounting.steps.*
import com.velrotix.accounting.transaction.ViewTransactionActivity
import com.velrotix.accounting.util.DateFormatter
import com.velrotix.accounting.util.ImageCompressor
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
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.awt.image.BufferedImage
import java.util.Calendar
import javax.imageio.ImageIO

/** Issue 11: cash and bank accounts, their ledgers, and transfers between them. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
class CashAccountJobsTest {
    @get:Rule val fresh = FreshApp()
    /**
     * first throws if no asset account has exactly that name.
     */
    private fun id(name: String) = runBlocking { dao().getAssetAccounts() }.first { it.name == name }.id
    /**
     * Opens the ledger with the account's name and its id passed as a string extra.
     */
    private fun ledger(name: String) = open<AccountTransactionListActivity>("debit_account" to name, "debit_account_id" to "${id(name)}")

    /** Types into the add/edit account sheet and taps save. */
    private fun Dialog.save(name: String?, opening: String) {
        // A null name leaves the name field untouched, for edits that change only the balance.
        name?.let { findViewById<EditText>(R.id.account_name).setText(it) }
        findViewById<EditText>(R.id.opening_balance).setText(opening)
        findViewById<View>(R.id.add_account_btn).performClick()
        // A wait that is always true just drains the main looper so the save's results land.
        waitUntil { true }
    }

    /** Cash out of the ledger's account into [to], with a photo. */
    private fun AccountTransactionListActivity.transfer(to: String, amount: String) {
        // Cash out from this ledger opens the transfer form. There the target account, the amount
        // and a photo are set before paying.
        tap(R.id.cash_out_btn)
        follow<CashTransferActivity>(this) { it.pickAccount(to); it.type(R.id.amount, amount); it.takePhoto(); it.tap(R.id.pay_btn) }
    }

    @Test
    fun addBankWithOpeningBalanceTransferBothWaysAndSeeLedgersAndHome() {
        val home = openHome()
        home.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.chart_of_accounts, 0)
        follow<ChartOfAccountListActivity>(home) { chart ->
            chart.expectShown(R.id.account_list, "Bank", "Cash", "Wallet", exactly = true)
            // The search matches names case-insensitively, so "CA" keeps only Cash. Clearing the
            // search restores the full list.
            chart.type(R.id.search, "CA")
            chart.expectShown(R.id.account_list, "Cash", exactly = true)
            chart.type(R.id.search, "")
            chart.tap(R.id.add_account_btn)
            val sheet = ShadowDialog.getLatestDialog()
            sheet.save("City Bank", "ten")
            // A balance that is not a number keeps the sheet open, and nothing is saved.
            assertTrue(sheet.isShowing)
            val opened = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, -3) }
            // The opening date is set three days back.
            chart.pickDate(opened, sheet.findViewById(R.id.date))
            // Saving again with the name already typed and a balance of 1000 adds the account.
            sheet.save(null, "1000")
            chart.expectShown(R.id.account_list, "Bank", "Cash", "City Bank", "Wallet", exactly = true)
            val opening = runBlocking { dao().getOpeningBalanceTransaction(id("City Bank")) }!!
            // The balance of 1000 is stored as 100000 hundredths, dated on the picked day.
            assertEquals(100000L to DateFormatter.parseDay(opened.timeInMillis), opening.amount to DateFormatter.parseDay(opening.createdDate))
            // A second account added in the same visit gets the date its sheet shows: today.
            chart.tap(R.id.add_account_btn)
            ShadowDialog.getLatestDialog().save("Town Bank", "")
            // The save with 500.75 is the one that lands: 50075 hundredths, dated today.
            ShadowDialog.getLatestDialog().save("Town Bank", "500.75")
            chart.expectShown(R.id.account_list, "Bank", "Cash", "City Bank", "Town Bank", "Wallet", exactly = true)
            val townOpening = runBlocking { dao().getOpeningBalanceTransaction(id("Town Bank")) }!!
            assertEquals(DateFormatter.parseDay(System.currentTimeMillis()) to 50075L,
                DateFormatter.parseDay(townOpening.createdDate) to townOpening.amount)
            // Cash gets an opening balance of 500, then sends 300 to City Bank.
            chart.tapRow(R.id.account_list, "Cash")
            follow<AccountTransactionListActivity>(chart) { cash ->
                shadowOf(cash).clickMenuItem(R.id.edit_menu)
                ShadowDialog.getLatestDialog().save(null, "500")
                // Gives Cash an opening balance of 500 from its ledger's edit sheet.
                cash.expectShown(R.id.balance_amount, "500")
                cash.transfer("City Bank", "300")
                // After the transfer, 500 − 300 leaves 200.
                cash.expectShown(R.id.balance_amount, "200")
                // Ledger rows run newest first: the transfer out, then the opening balance.
                cash.expectShown(R.id.account_list, "Cash Out", "Transfer to City Bank", "300", "Cash In", "Cash", "500")
                cash.finish()
            }
            // City Bank sends 100 back.
            chart.tapRow(R.id.account_list, "City Bank")
            follow<AccountTransactionListActivity>(chart) { bank ->
                bank.expectShown(R.id.balance_amount, "1,300")
                bank.transfer("Cash", "100")
                // Sending 100 back leaves 1,200.
                bank.expectShown(R.id.balance_amount, "1,200")
                bank.expectShown(R.id.account_list, "Cash Out", "Transfer to Cash", "100", "Cash In", "Transfer from Cash", "300")
                bank.finish()
            }
            chart.finish()
        }
        // Home's cash is 500 − 300 + 100 = 300.
        home.expectShown(R.id.cash_amount, "300")
        // The first pair is the 300 into City Bank (debit City Bank, credit Cash). The second is
        // the 100 back (debit Cash, credit City Bank).
        val transfers = runBlocking { dao().getTransactionsForAccount(id("City Bank")) }.filter { it.type == TransactionType.Transfer }
        assertEquals(listOf(id("City Bank") to AccountEnum.Cash.id, AccountEnum.Cash.id to id("City Bank")),
            transfers.map { it.debitAccount to it.creditAccount })
        // Each transfer keeps the one photo taken on its form.
        transfers.forEach { assertEquals(1, runBlocking { dao().getTransactionImages(it.id) }.size) }
    }

    @Test
    fun ledgerRenamesAndRefusesDeletingCashOrAnAccountWithTransactions() {
        // Creates the account with 100000 hundredths, which is 1,000.
        runBlocking { dao().createAccount("City Bank", 100000, System.currentTimeMillis()) }
        val bank = ledger("City Bank")
        bank.expectShown(R.id.balance_amount, "1,000")
        shadowOf(bank).clickMenuItem(R.id.edit_menu)
        val sheet = ShadowDialog.getLatestDialog()
        // A whole stored amount is shown without decimals, so 100000 appears as 1000.
        waitUntil { sheet.findViewById<EditText>(R.id.opening_balance).text.toString() == "1000" }
        sheet.save("City Bank Ltd", "")
        // An empty balance keeps the sheet open, and nothing is renamed yet.
        assertTrue(sheet.isShowing)
        // 1200.45 saves the new name together with the balance. The ledger shows the balance as
        // 1,200.
        sheet.save(null, "1200.45")
        bank.expectShown(R.id.title, "City Bank Ltd")
        bank.expectShown(R.id.balance_amount, "1,200")
        // The edit replaced the opening balance instead of adding a second transaction, so the
        // account still has exactly one.
        assertEquals(1, runBlocking { dao().getCountOfTransactions(id("City Bank Ltd")) })
        // Opened again, the sheet shows the cents, and saving it unchanged keeps them.
        shadowOf(bank).clickMenuItem(R.id.edit_menu)
        val again = ShadowDialog.getLatestDialog()
        waitUntil { again.findViewById<EditText>(R.id.opening_balance).text.toString() == "1200.45" }
        again.findViewById<View>(R.id.add_account_btn).performClick()
        waitUntil { !again.isShowing }
        // Saving the sheet unchanged keeps the stored 120045 hundredths.
        assertEquals(120045L, runBlocking { dao().getOpeningBalanceTransaction(id("City Bank Ltd")) }!!.amount)

        shadowOf(bank).clickMenuItem(R.id.delete_menu)
        // An account that has transactions refuses deletion and shows this toast.
        waitUntil { ShadowToast.getTextOfLatestToast() == "Error. Make sure all transactions of Account is deleted." }
        val cash = ledger("Cash")
        shadowOf(cash).clickMenuItem(R.id.delete_menu)
        // Cash is refused with a toast of its own.
        waitUntil { ShadowToast.getTextOfLatestToast() == "Can't delete Cash account" }
        // Neither refused ledger closes.
        assertTrue(!bank.isFinishing && !cash.isFinishing)
        val wallet = ledger("Wallet")
        shadowOf(wallet).clickMenuItem(R.id.delete_menu)
        // Nothing has been recorded against Wallet, so its deletion goes through and its ledger
        // finishes.
        waitUntil { wallet.isFinishing }
        // The remaining asset accounts, sorted by name.
        assertEquals(listOf("Bank", "Cash", "Cheque", "City Bank Ltd", "Receivable"), runBlocking { dao().getAssetAccounts() }.map { it.name })
    }

    @Test
    fun editingATransferFromItsDetailKeepsItsDirection() {
        runBlocking { dao().createAccount("City Bank", 0, System.currentTimeMillis()) }
        // Records a 300.30 transfer that debits City Bank and credits Cash, meaning money moves
        // from Cash into City Bank.
        val id = runBlocking { TransactionRecorder(dao()).recordTransfer(0, 30030, System.currentTimeMillis(),
            id("City Bank"), AccountEnum.Cash.id, "", "Transfer") }
        // The transfer has a photo on the phone.
        runBlocking { TransactionImageRepository(dao()).addTransactionImage(id, "t1.jpg") }
        // Writes a real 40×30 JPEG at the compressed-file path so that the form can load the
        // photo.
        ImageCompressor.getCompressedFile(RuntimeEnvironment.getApplication(), "t1.jpg").apply { parentFile!!.mkdirs() }.outputStream()
            .use { ImageIO.write(BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", it) }
        val view = open<ViewTransactionActivity>("transaction_id" to "$id")
        view.expectShown(0, "300.30")
        shadowOf(view).clickMenuItem(R.id.edit_menu)
        follow<CashTransferActivity>(view) {
            // The form loads the amount as 300.3, the other account, and the direction title.
            it.expectShown(R.id.amount, "300.3"); it.expectShown(R.id.account, "City Bank"); it.expectShown(0, "Transfer from Cash to City Bank")
            // Waits until the photo has loaded into the image holder.
            waitUntil { it.findViewById<ViewGroup>(R.id.image_holder).childCount == 2 }
            // Changes the amount to 4120.80 and saves.
            it.type(R.id.amount, "4120.80"); it.tap(R.id.pay_btn)
        }
        val saved = runBlocking { dao().getAccountTransactionById(id) }!!
        // The direction is kept: debit is still City Bank, credit is still Cash, and the amount
        // becomes 412080 hundredths.
        assertEquals(listOf(id("City Bank"), AccountEnum.Cash.id, 412080L), listOf(saved.debitAccount, saved.creditAccount, saved.amount))
        // There is still one image, so editing did not add a second copy of the photo.
        assertEquals(1, runBlocking { dao().getTransactionImages(id) }.size)
    }

    @Test
    fun aPhotoTakenWhileTheTransferFormIsRemadeJoinsTheTransfer() {
        // Touches the database before the form opens.
        dao()
        // The phone makes the form again while the camera is open.
        val form = open<CashTransferActivity>("source_account_id" to AccountEnum.Cash.id, "operation" to "withdraw").takePhoto { it.remade() }
        // Picks Bank, enters 25 and pays, then waits for the rebuilt form to finish.
        form.pickAccount("Bank"); form.type(R.id.amount, "25"); form.tap(R.id.pay_btn)
        waitUntil { form.isFinishing }
        // single fails unless Bank has exactly one transfer.
        val transfer = runBlocking { dao().getTransactionsForAccount(AccountEnum.Bank.id) }.single { it.type == TransactionType.Transfer }
        // The photo taken before the form was rebuilt is attached to that transfer.
        assertEquals(1, runBlocking { dao().getTransactionImages(transfer.id) }.size)
    }

    @Test
    fun ledgerLoadsTheNextPageAtTheEndWithoutRepeats() {
        // Records 25 sales with amounts 1 to 25, each one minute older than the one before.
        runBlocking { (1..25).forEach { TransactionRecorder(dao()).recordSale(0, it * 100L,
            System.currentTimeMillis() - it * 60_000L, AccountEnum.Cash.id, AccountEnum.Sale.id, "", "Sale") } }
        // Gives scrollToEnd a page size of 20 and a full count of 25, and expects 25 rows back, so
        // no row repeats across the two pages.
        assertEquals(25, ledger("Cash").scrollToEnd(R.id.account_list, 20, 25))
    }
}
