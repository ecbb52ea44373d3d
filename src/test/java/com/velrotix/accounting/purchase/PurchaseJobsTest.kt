/*
 * Robolectric tests walk the vendor, purchase and payment screens, then check both what the lists
 * show and the rows saved through the DAO. The vendor helper inserts a vendor contact directly,
 * and its result serves as the vendor id. ledger passes that id as text to open the vendor's
 * purchase list. follow and the other steps helpers drive each screen that a tap starts. Amounts
 * are typed with decimals and stored as whole hundredths, and the payable shown is purchases less
 * payments with the decimals dropped.
 */
package com.velrotix.accounting.purchase

import android.widget.Switch
import android.widget.TextView
import com.velrotix.accounting.FreshApp
import com.velrotix.accounting.R
import com.velrotix.accounting.ViewIds
import com.velrotix.accounting.database.*
import com.velrotix.accounting.entity.*
import com.velrotix.accounting.entity.TransactionType.*
import com.velrotix.accounting.purchase.payment.AddPaymentActivity
import com.velrotix.accounting.purchase.vendorlist.*
import com.velrotix.accounting.purchase.vendorpurchase.*
import com.velrotix.accounting.steps.*
import com.velrotix.accounting.util.DateFormatter
import com.velrotix.accounting.waitUntil
import kotlinx.coroutines.runBlocking
import org.junit.Assert.*
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast.getTextOfLatestToast
import java.util.Date

/** Issue 13: vendors, purchases, vendor payments and the purchase report. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1500dp") // tall enough to show every row of the lists
class PurchaseJobsTest {
    @get:Rule
    val fresh = FreshApp()

    private fun vendor(name: String) = runBlocking { AccountingDbRepository(dao()).insertContact(Contact(0, name, "000", ContactTypeEnum.Vendor.id)) }
    /**
     * The vendor id goes in as a string under vendor_id, next to the name the ledger shows.
     */
    private fun ledger(name: String, id: Long) = open<PurchaseListActivity>("vendor_name" to name, "vendor_id" to "$id")

    /** Jobs 22-23: from home's purchase button, add a typed vendor (an empty name refused) and one from contacts. */
    @Test
    fun addVendorsFromHome() {
        signIn("9000000131")
        val home = downloadHome()
        home.tap(R.id.purchase_btn)
        follow<VendorListActivity>(home) { list ->
            list.expectShown(0, "No vendor added. Click below button to add a vendor")
            list.tap(R.id.add_vendor_btn)
            follow<AddVendorActivity>(list) { add ->
                add.tap(R.id.add_vendor_button)
                assertEquals("Enter valid name", getTextOfLatestToast())
                add.type(R.id.vendor_name, "Ravi Traders")
                add.tap(R.id.add_vendor_button)
            }
            list.tap(R.id.add_vendor_btn)
            follow<AddVendorActivity>(list) { add ->
                add.pickContact(R.id.pic_contact_image, "Asha Stores", "+91 98765-43210")
                add.expectShown(0, "Asha Stores", "919876543210")
                add.tap(R.id.add_vendor_button)
            }
            // exactly = true requires these to be the list's only texts: both vendors, the
            // later-added one first, each with a payable of 0.
            list.expectShown(ViewIds.vendor_list, "Asha Stores", "0", "Ravi Traders", "0", exactly = true)
            // The lower-case query still matches, and only the matching vendor stays listed.
            list.type(R.id.search, "asha")
            list.expectShown(ViewIds.vendor_list, "Asha Stores", "0", exactly = true)
            list.finish()
        }
    }

    /** Jobs 24-26: two purchases (one paid at once in cash), a payment from the bank and its edit form; the payable on ledger and list. */
    @Test
    fun purchasesAndPaymentShowPayable() {
        vendor("Ravi Traders")
        val list = open<VendorListActivity>()
        list.tapRow(ViewIds.vendor_list, "Ravi Traders")
        follow<PurchaseListActivity>(list) { ledger ->
            ledger.tap(R.id.purchase_btn)
            follow<AddPurchaseActivity>(ledger) { add ->
                add.tap(R.id.add_expense_button)
                assertEquals("Please enter correct details", getTextOfLatestToast())
                add.type(R.id.amount, "600.60")
                add.tap(R.id.add_expense_button)
            }
            ledger.tap(R.id.purchase_btn)
            follow<AddPurchaseActivity>(ledger) { add ->
                add.type(R.id.amount, "300")
                // Checking switch1 marks this purchase as paid at once. It is saved as a purchase
                // plus a cash payment of the same amount.
                add.findViewById<Switch>(R.id.switch1).isChecked = true
                add.tap(R.id.add_expense_button)
            }
            ledger.tap(R.id.payment_btn)
            follow<AddPaymentActivity>(ledger) { pay ->
                pay.type(R.id.amount, "200")
                // pickAccount makes this payment come from the Bank account.
                pay.pickAccount("Bank")
                pay.tap(R.id.pay_btn)
            }
            // Payable: 600.60 + 300 − 300 − 200 = 400.60, shown as 400.
            ledger.expectShown(R.id.payable_amount, "400")
            // Payment rows name their account, also on a row that showed a purchase before the list reloaded.
            ledger.expectShown(R.id.recycler_view, "Payable", "Paid", "200", "Payable", "Paid", "300", "Purchase", "300", "Purchase", "600")
            // The payment's edit form, from its row and the detail screen's Edit, names the vendor.
            ledger.editRow<AddPaymentActivity>(R.id.recycler_view, "200") { edit -> edit.expectShown(0, "Edit Payment to Ravi Traders"); edit.finish() }
            ledger.finish()
        }
        // The vendor list shows the same 400 payable.
        list.expectShown(0, "400", "Ravi Traders", "400")
        // Sorting by id gives save order. A bank payment is typed VendorCashPayment too, so only
        // creditAccount tells Cash from Bank.
        val rows = runBlocking { dao().getTransactionsForAccount(AccountEnum.Payable.id) }.sortedBy { it.id }
        assertEquals(listOf(Purchase to 60060L, Purchase to 30000L, VendorCashPayment to 30000L, VendorCashPayment to 20000L),
            rows.map { it.type to it.amount })
        assertEquals(listOf(AccountEnum.Cash.id, AccountEnum.Bank.id), rows.drop(2).map { it.creditAccount })
    }

    /** Job 25: editing a purchase with "paid at once" keeps the purchase and adds the payment as a row of its own. */
    @Test
    fun editPurchasePaidAtOnce() {
        val id = vendor("Ravi Traders")
        // A 500.00 purchase dated 1 ms after the epoch, with no payment, so the form can be
        // checked against that amount and day.
        val purchase = runBlocking { PurchaseRepository(dao()).addPurchase(0, 50000, 1, "NA", null, "Purchase", id) }
        val edit = open<AddPurchaseActivity>("transaction_id" to purchase)
        waitUntil { edit.findViewById<TextView>(R.id.amount).text.toString() == "500" }
        // The form has read the vendor once it shows the purchase's day.
        edit.expectShown(R.id.date, DateFormatter.formatDate(Date(1)))
        edit.findViewById<Switch>(R.id.switch1).isChecked = true
        edit.tap(R.id.add_expense_button)
        // The form closes once the save is done. The payment must take the id right after the
        // purchase, which shows the edit kept the purchase row instead of replacing it.
        waitUntil { edit.isFinishing }
        val rows = runBlocking { dao().getContactAccountTransactions(id, AccountEnum.Payable.id) }.sortedBy { it.id }
        assertEquals(listOf(purchase to Purchase, purchase + 1 to VendorCashPayment), rows.map { it.id to it.type })
    }

    /** Job 24: the purchase report the server makes from the ledger, in the PDF viewer (user id for a blank store name). */
    @Test
    fun purchaseReportPdf() {
        signIn("9000000132")
        downloadHome()
        val id = vendor("Ravi Traders")
        runBlocking {
            // An 800.00 purchase and a 300.00 payment for the vendor: the report's two rows and
            // its two totals.
            PurchaseRepository(dao()).addPurchase(0, 80000, 1_699_956_000_000, "NA", "rice", "Purchase from Ravi Traders", id)
            PurchaseRepository(dao()).addVendorCashPayment(amount = 30000, createdDate = 1_699_956_100_000, remark = null, contactId = id)
        }
        shadowOf(ledger("Ravi Traders", id)).clickMenuItem(R.id.action_report)
        // openPdf gives the viewer's shown text and the PDF's lines, so each expected line is
        // checked whole.
        val (shown, pdf) = openPdf()
        assertTrue(shown, shown.startsWith("report.pdf ("))
        assertTrue("$pdf", pdf.containsAll(listOf("Purchase Report", "+919000000132", "Vendor: Ravi Traders", "Total purchase: 800",
            "Total payment: 300", "Tue, 14 Nov 2023    Ravi Traders    Purchase    800", "Tue, 14 Nov 2023    Ravi Traders    Paid    300")))
    }

    /** Job 24: a vendor without transactions is deleted; one with transactions is refused. */
    @Test
    fun deleteVendor() {
        val idle = vendor("Idle Vendor")
        val busy = vendor("Busy Vendor")
        // A 1.00 purchase is enough to block the delete.
        runBlocking { PurchaseRepository(dao()).addPurchase(0, 100, 1, "NA", null, "Purchase", busy) }
        val busyLedger = ledger("Busy Vendor", busy)
        busyLedger.expectShown(R.id.recycler_view, "Purchase")
        shadowOf(busyLedger).clickMenuItem(R.id.delete_button)
        assertEquals("Please delete the transactions first.", getTextOfLatestToast())
        val idleLedger = ledger("Idle Vendor", idle)
        idleLedger.expectShown(0, "No purchase transaction.")
        shadowOf(idleLedger).clickMenuItem(R.id.delete_button)
        waitUntil { idleLedger.isFinishing }
        assertEquals("Vendor deleted successfully.", getTextOfLatestToast())
        // Only the vendor with a transaction is left among the vendors listed with their payable.
        assertEquals(listOf("Busy Vendor"), runBlocking { AccountingDbRepository(dao()).getVendorsWithPayable() }.map { it.name })
    }
}
