/*
 * Runs the staff jobs end to end on Robolectric screens: adding an employee from home, answering
 * the contacts permission, paying salaries and taking money back, editing those entries, and
 * deleting staff. Each test starts from the state FreshApp gives and drives the real activities
 * through the shared steps. A child screen is reached only through follow, after its parent has
 * started it. Employees go straight into the database through employee, and payments opens the
 * payment list of one of them. Amounts are typed as whole units but come back from the database in
 * hundredths, and the assertions compare them that way.
 */
package com.velrotix.accounting.staff

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.view.View
import com.velrotix.accounting.FreshApp
import com.velrotix.accounting.R
import com.velrotix.accounting.ViewIds
import com.velrotix.accounting.database.*
import com.velrotix.accounting.entity.*
import com.velrotix.accounting.staff.payment.AddStaffPaymentActivity
import com.velrotix.accounting.staff.payment.ReceiveFromStaffActivity
import com.velrotix.accounting.rest.ApiRepository
import com.velrotix.accounting.util.DateFormatter
import com.velrotix.accounting.letNetworkWorkRun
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
import org.robolectric.shadows.ShadowToast
import java.util.Calendar

/** Issue 15: staff, salary payments, money received back from staff. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1500dp") // tall enough to show every row of the lists
class StaffJobsTest {
    @get:Rule
    val fresh = FreshApp()

    /**
     * Inserts an Employee-type contact with id 0 through the repository on the test thread and
     * returns the id insertContact gives back, which payments and the salary records use.
     */
    private fun employee(name: String) = runBlocking { AccountingDbRepository(dao()).insertContact(Contact(0, name, "000", ContactTypeEnum.Employee.id)) }
    /**
     * The staff id goes in as a String extra, because open would put a Long in as a Long.
     */
    private fun payments(name: String, id: Long) = open<StaffPaymentListActivity>("staff_name" to name, "staff_id" to id.toString())

    /**
     * On a salary form an invalid amount is refused with the form kept; then [amount] is saved on the 15th of [month] 2024,
     * picked before the form pauses and resumes.
     */
    private fun save(form: Activity, amount: String, month: Int) {
        // A negative amount must be refused: the toast appears and pay_layout stays visible, so
        // the form did not close.
        form.type(R.id.amount, "-5")
        form.tap(R.id.pay_btn)
        assertEquals(View.VISIBLE, form.findViewById<View>(R.id.pay_layout).visibility)
        assertEquals("Please enter correct details", ShadowToast.getTextOfLatestToast())
        form.type(R.id.amount, amount)
        // Calendar months count from 0, so month 0 saves on 15 Jan 2024 and month 1 on 15 Feb
        // 2024, as the list below shows.
        val day = Calendar.getInstance().apply { set(2024, month, 15) }
        form.pickDate(day)
        // The picked day still shows after the form pauses and resumes.
        form.pauseAndResume()
        form.expectShown(R.id.date, DateFormatter.formatDate(day.time), exactly = true)
        // Saving closes the form; the caller's follow waits for that and then resumes the payment
        // list.
        form.tap(R.id.pay_btn)
    }

    /** Jobs 32-33: from home's cheque button (as the app has it), add an employee; an empty name refused. */
    @Test
    fun addStaffFromHome() {
        signIn("9000000151")
        val home = downloadHome()
        home.tap(R.id.cheque_btn)
        // follow opens the list the cheque button started; a new user has no employees yet, so the
        // empty message is shown first.
        follow<StaffListActivity>(home) { list ->
            list.expectShown(0, "No employee added. Click + button to add a new staff")
            list.tap(R.id.add_customer_btn)
            follow<AddStaffActivity>(list) { add ->
                add.tap(R.id.add_vendor_button)
                // Tapping add with the name still empty only gives this toast; the name is typed
                // afterwards and the second tap saves.
                assertEquals("Enter valid name", ShadowToast.getTextOfLatestToast())
                add.type(R.id.vendor_name, "Kumar")
                add.tap(R.id.add_vendor_button)
            }
            // Back on the list after the add screen finished, the list must hold exactly the one
            // new row.
            list.expectShown(ViewIds.vendor_list, "Kumar", exactly = true)
            list.finish()
        }
    }

    /** Job 33: only a refusal of the screen's own contacts request is told to the user; the next tap asks again. */
    @Test
    fun contactsPermissionAnswer() {
        val add = open<AddStaffActivity>()
        // A result for request code 99, which the screen never asked for, arrives with no grants
        // and must show no toast.
        add.onRequestPermissionsResult(99, arrayOf(), intArrayOf())
        assertNull(ShadowToast.getLatestToast())
        add.tap(R.id.pic_contact_image)
        // The request made by the tap is read back, so the denial below answers it with its own
        // code and permissions.
        val request = shadowOf(add).lastRequestedPermission
        add.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals("Permission Canceled, Now your application cannot access CONTACTS.", ShadowToast.getTextOfLatestToast())
        // Once a rationale is due, a second tap must record a new request; assertNotSame proves it
        // is not the first one.
        shadowOf(add.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS, true)
        add.tap(R.id.pic_contact_image)
        assertNotSame(request, shadowOf(add).lastRequestedPermission)
    }

    /** Jobs 34-36: pay salaries in January and February, receive money back, edit both from their rows; months, rows and the total. */
    @Test
    fun paySalariesReceiveBack() {
        // Starts with a stored session and lets network work run, so the saved payments can reach
        // the server checked at the end.
        signedIn("+919000000152")
        letNetworkWorkRun()
        employee("Kumar")
        val list = open<StaffListActivity>()
        list.tapRow(ViewIds.vendor_list, "Kumar")
        follow<StaffPaymentListActivity>(list) { staff ->
            staff.tap(R.id.payment_btn)
            // Each save runs on a fresh form; the receipt form is driven the same way as a salary
            // form.
            follow<AddStaffPaymentActivity>(staff) { save(it, "10000", 0) }
            staff.tap(R.id.payment_btn)
            follow<AddStaffPaymentActivity>(staff) { save(it, "12000", 1) }
            staff.tap(R.id.receive_btn)
            follow<ReceiveFromStaffActivity>(staff) { save(it, "2000", 1) }
            // Months are listed newest first; within February the Cash receipt row comes before
            // the salary row.
            staff.expectShown(ViewIds.recycler_view, "Feb 2024", "Cash", "Thu, 15 Feb 2024", "2000", "Salary", "Thu, 15 Feb 2024",
                "12000", "Jan 2024", "Salary", "Mon, 15 Jan 2024", "10000", exactly = true)
            // The employee's salary figure is 10000 + 12000 − 2000 = 20000, kept in hundredths as
            // 2000000, so a receipt counts against what was paid.
            assertEquals(listOf(2000000L), runBlocking { AccountingDbRepository(dao()).getEmployeesWithSalary() }.map { it.amount })
            // The February salary and the receipt, each edited from its row through the detail screen's Edit.
            editFromRow<AddStaffPaymentActivity>(staff, "12000", "12015.25", "Pay Kumar")
            editFromRow<ReceiveFromStaffActivity>(staff, "2000", "2500", "Receive from  Kumar")
            // 12015.25 shows as 12015 in the list, while the database below keeps 1201525.
            staff.expectShown(ViewIds.recycler_view, "Feb 2024", "Cash", "Thu, 15 Feb 2024", "2500", "Salary", "Thu, 15 Feb 2024",
                "12015", "Jan 2024", "Salary", "Mon, 15 Jan 2024", "10000", exactly = true)
            staff.finish()
        }
        // Rows come back as January salary, February salary, then the receipt, whose debit goes to
        // Cash instead of Salary.
        val rows = runBlocking { dao().getTransactionsForAccount(AccountEnum.Salary.id) }
        assertEquals(listOf(1000000L, 1201525L, 250000L), rows.map { it.amount })
        assertEquals(listOf(AccountEnum.Salary.id, AccountEnum.Salary.id, AccountEnum.Cash.id), rows.map { it.debitAccount })
        assertTrue(rows.all { it.type == TransactionType.ExpenseSalary })
        // The server's copies keep the new amounts, their type and the staff member.
        waitUntil(30_000) { ApiRepository.fetchAllData().execute().body()!!.transactions.filter { it.transaction_id in rows.map { r -> r.id } }
            .map { Triple(it.amount, it.transactionType, it.contact?.name) }.toSet() ==
            rows.map { Triple(it.amount, TransactionType.ExpenseSalary, "Kumar") }.toSet() }
    }

    /** Edits the row that shows [shown] to [amount] on its form, titled [title]. */
    private inline fun <reified T : Activity> editFromRow(staff: StaffPaymentListActivity, shown: String, amount: String, title: String) {
        // editRow taps the row, opens the detail screen, presses its Edit and hands the form here;
        // the form must open with the row's amount and this title.
        staff.editRow<T>(ViewIds.recycler_view, shown) { edit ->
            edit.expectShown(R.id.amount, shown)
            edit.expectShown(0, title)
            edit.type(R.id.amount, amount)
            // Saving closes the form; editRow then finishes the detail screen, so the list resumes
            // and shows the new amount.
            edit.tap(R.id.pay_btn)
        }
    }

    /** Job 34: an employee without payments is deleted; one with payments is refused. */
    @Test
    fun deleteStaff() {
        // Both employees are created in the database directly; only busy gets a salary expense,
        // recorded through SalaryTransactionRecorder.
        val idle = employee("Idle")
        val busy = employee("Busy")
        runBlocking { SalaryTransactionRecorder(dao()).recordSalaryExpense(0, 100, 1, null, AccountEnum.Cash.id, null, busy) }
        val busyList = payments("Busy", busy)
        busyList.expectShown(ViewIds.recycler_view, "Salary")
        // Deleting from the menu while a transaction exists gives this toast and leaves the
        // employee in place, as the last check confirms.
        shadowOf(busyList).clickMenuItem(R.id.delete_button)
        assertEquals("Please delete the transactions first.", ShadowToast.getTextOfLatestToast())
        val idleList = payments("Idle", idle)
        idleList.expectShown(0, "No purchase transaction.")
        shadowOf(idleList).clickMenuItem(R.id.delete_button)
        // An employee without transactions is deleted and the list closes itself; the toast is
        // read only after that.
        waitUntil { idleList.isFinishing }
        assertEquals("User deleted successfully.", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf("Busy"), runBlocking { AccountingDbRepository(dao()).getEmployeesWithSalary() }.map { it.name })
    }
}
