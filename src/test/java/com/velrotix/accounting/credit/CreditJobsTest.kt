/*
 * Exercises the customer and credit screens. The helpers insert a customer straight through the
 * repository and open that customer's ledger from name and id extras. The tests tap through the
 * list, add, give and receive screens with the shared step functions. Amounts are typed in whole
 * units and stored in hundredths, so the database checks use 100 times the shown figures. Each
 * test ends by comparing what the screens show with the stored rows or with the text of the
 * generated report.
 */
package com.velrotix.accounting.credit

import android.Manifest
import android.content.pm.PackageManager
import android.view.View
import com.velrotix.accounting.FreshApp
import com.velrotix.accounting.R
import com.velrotix.accounting.ViewIds
import com.velrotix.accounting.credit.payment.AddPaymentActivity
import com.velrotix.accounting.credit.payment.ReceiveActivity
import com.velrotix.accounting.database.*
import com.velrotix.accounting.entity.*
import com.velrotix.accounting.steps.*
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

/** Issue 14: customers, credit given and received, the credit report. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1500dp") // tall enough to show every row of the lists
class CreditJobsTest {
    @get:Rule
    val fresh = FreshApp()

    /**
     * Returns the new contact's id, which ledger and the repository calls then use.
     */
    private fun customer(name: String) = runBlocking { AccountingDbRepository(dao()).insertContact(Contact(0, name, "000", ContactTypeEnum.Customer.id)) }
    /**
     * Opens the ledger the way the list does, with both extras passed as strings.
     */
    private fun ledger(name: String, id: Long) = open<CustomerCreditListActivity>("customer_name" to name, "customer_id" to id.toString())

    /**
     * Jobs 27-28: add a typed customer (an empty name refused) and one from contacts, the contacts permission asked
     * for again after a refusal; the list and its search.
     */
    @Test
    fun addCustomers() {
        val list = open<CustomerListActivity>()
        // With no customers, the list shows only the add prompt.
        list.expectShown(0, "No customer added. Click below button to add a customer")
        list.tap(R.id.add_customer_btn)
        follow<AddCustomerActivity>(list) { add ->
            add.tap(R.id.add_vendor_button)
            // Saving with an empty name is refused with a toast and adds nobody.
            assertEquals("Enter valid name", getTextOfLatestToast())
            add.type(R.id.vendor_name, "Meena")
            add.tap(R.id.add_vendor_button)
        }
        list.tap(R.id.add_customer_btn)
        follow<AddCustomerActivity>(list) { add ->
            add.tap(R.id.pic_contact_image)
            val refused = shadowOf(add).lastRequestedPermission
            // Feeds a denial back to the activity as if the user had refused the contacts
            // permission.
            add.onRequestPermissionsResult(refused.requestCode, refused.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
            // With the rationale flag set, picking a contact must issue a fresh permission
            // request, which the assertNotSame below checks.
            shadowOf(add.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS, true)
            add.pickContact(R.id.pic_contact_image, "Gopal", "044 2345 6789")
            assertNotSame(refused, shadowOf(add).lastRequestedPermission)
            // The picked number is shown with its spaces removed: "044 2345 6789" becomes
            // "04423456789".
            add.expectShown(0, "Gopal", "04423456789")
            add.tap(R.id.add_vendor_button)
        }
        // Rows are ordered by name, and each shows its initial, a balance of 0 and the label.
        // exactly means no other text is shown.
        list.expectShown(ViewIds.vendor_list, "G", "Gopal", "0", "You will get", "M", "Meena", "0", "You will get", exactly = true)
        list.type(R.id.search, "gop")
        // A lower-case query finds the customer, so the search ignores case.
        list.expectShown(ViewIds.vendor_list, "G", "Gopal", "0", "You will get", exactly = true)
    }

    /** Jobs 27, 29-31: from home, give credit, receive part of it into the bank; the receivable on ledger, list and home. */
    @Test
    fun giveCreditReceivePartFromHome() {
        signIn("9000000141")
        val home = downloadHome()
        customer("Meena")
        home.tap(R.id.credit_btn)
        follow<CustomerListActivity>(home) { list ->
            list.tapRow(ViewIds.vendor_list, "Meena")
            follow<CustomerCreditListActivity>(list) { ledger ->
                ledger.tap(R.id.payment_btn)
                follow<AddPaymentActivity>(ledger) { give ->
                    give.type(R.id.amount, "1000")
                    give.tap(R.id.pay_btn)
                }
                ledger.tap(R.id.receive_btn)
                follow<ReceiveActivity>(ledger) { receive ->
                    receive.type(R.id.amount, "0")
                    receive.tap(R.id.pay_btn)
                    // A zero amount is refused with a toast.
                    assertEquals("Enter valid amount", getTextOfLatestToast())
                    // The form stays open after the refusal, so the next entry is typed into the
                    // same screen.
                    assertEquals(View.VISIBLE, receive.findViewById<View>(R.id.pay_layout).visibility)
                    receive.type(R.id.amount, "400")
                    receive.pickAccount("Bank")
                    receive.tap(R.id.pay_btn)
                }
                // 1,000 given less 400 received leaves 600 to collect.
                ledger.expectShown(0, "You will get", "600")
                ledger.expectShown(R.id.recycler_view, "Received from customer", "400", "Credit to customer", "1,000")
                ledger.finish()
            }
            list.expectShown(0, "600", "Meena", "600", "You will get")
            list.finish()
        }
        home.expectShown(R.id.receivable_amount, "600")
        // Sorted by id so that the credit comes before the receipt it partly settles.
        val rows = runBlocking { dao().getTransactionsForAccount(AccountEnum.Receivable.id) }.sortedBy { it.id }
        // The credit debits Receivable and credits Sale for 100,000. The receipt debits Bank and
        // credits Receivable for 40,000, leaving 60,000 receivable.
        assertEquals(listOf(Triple(AccountEnum.Receivable.id, AccountEnum.Sale.id, 100000L), Triple(AccountEnum.Bank.id,
            AccountEnum.Receivable.id, 40000L)), rows.map { Triple(it.debitAccount, it.creditAccount, it.amount) })
    }

    /** Job 29: the credit report the server makes from the ledger, in the PDF viewer (user id for a blank store name). */
    @Test
    fun creditReportPdf() {
        signIn("9000000142")
        downloadHome()
        val id = customer("Meena")
        runBlocking {
            // Writes the rows directly: 100,000 hundredths shows as 1,000 in the report.
            CustomerCreditRepository(dao()).addCustomerCredit(amount = 100000, createdDate = 1_699_956_000_000, contactId = id)
            // 40,000 received into Cash against the same customer, dated shortly after the credit.
            CustomerCreditRepository(dao()).recordCustomerCreditReceived(0, 40000, 1_699_956_100_000, null, AccountEnum.Cash.id, "Received", id)
        }
        shadowOf(ledger("Meena", id)).clickMenuItem(R.id.action_report)
        val (shown, pdf) = openPdf()
        // The viewer's title begins with the report's file name.
        assertTrue(shown, shown.startsWith("report.pdf ("))
        // The report shows the store line, the customer, and totals of 1,000 - 400 = 600. It then
        // lists one credit line and one paid line.
        assertTrue("$pdf", pdf.containsAll(listOf("Customer Credit Report", "+919000000142", "Customer: Meena", "Total credit: 1,000",
            "Total payment: 400", "Pending amount: 600", "Tue, 14 Nov 2023    Meena    Credit    1,000", "Tue, 14 Nov 2023    Meena    Paid    400")))
    }

    /** Job 29: a customer without transactions is deleted; one with transactions is refused. */
    @Test
    fun deleteCustomer() {
        val idle = customer("Idle")
        val busy = customer("Busy")
        // A single tiny credit is enough to make the customer undeletable.
        runBlocking { CustomerCreditRepository(dao()).addCustomerCredit(amount = 100, createdDate = 1, contactId = busy) }
        val busyLedger = ledger("Busy", busy)
        busyLedger.expectShown(R.id.recycler_view, "Credit to customer")
        shadowOf(busyLedger).clickMenuItem(R.id.delete_button)
        // A customer with transactions is refused with a toast.
        assertEquals("Please delete the transactions first.", getTextOfLatestToast())
        val idleLedger = ledger("Idle", idle)
        idleLedger.expectShown(0, "No credit transaction.")
        shadowOf(idleLedger).clickMenuItem(R.id.delete_button)
        // A successful delete closes the ledger.
        waitUntil { idleLedger.isFinishing }
        assertEquals("User deleted successfully.", getTextOfLatestToast())
        // Only the customer with a transaction remains in the list.
        assertEquals(listOf("Busy"), runBlocking { AccountingDbRepository(dao()).getCustomersWithReceivable() }.map { it.name })
    }
}
