/*
 * Shows one staff member's salary transactions one page at a time. The staff member is identified
 * by the staff_id and staff_name intent extras. onResume loads the first page, and the scroll
 * listener asks for further pages when the list reaches its bottom. The loading and hasMoreItems
 * flags are shared between the listener and loadPayments so that requests do not overlap or run
 * past the end. Buttons open the payment or receive screens for this staff member, and the menu
 * deletes the staff member only when the adapter holds no items.
 */
package com.velrotix.accounting.staff

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.velrotix.accounting.R
import com.velrotix.accounting.ViewIds
import com.velrotix.accounting.database.AccountingDatabase
import com.velrotix.accounting.database.AccountingDbRepository
import com.velrotix.accounting.database.SalaryTransactionRecorder
import com.velrotix.accounting.staff.payment.AddStaffPaymentActivity
import com.velrotix.accounting.staff.payment.ReceiveFromStaffActivity
import java.sql.SQLException
import kotlinx.coroutines.launch

class StaffPaymentListActivity : AppCompatActivity() {

  /**
   * Set after each query. Once it is false, the scroll listener stops asking for more pages.
   */
  var hasMoreItems: Boolean = true
  val tag = StaffPaymentListActivity::class.java.simpleName
  private lateinit var repository: SalaryTransactionRecorder
  private val requestCode = 1
  private lateinit var staffName: String
  private lateinit var staffId: String
  private lateinit var adapter: TransactionListAdapter
  /**
   * Set by the scroll listener before loadPayments, and cleared once the query returns. This keeps
   * repeated onScrolled callbacks from starting parallel page loads.
   */
  var loading = false

  private fun showEmptyState(show: Boolean) {
    val noDataLayout = findViewById<LinearLayout>(R.id.no_data_layout)
    val noDataMessage = findViewById<TextView>(R.id.no_data_message)
    noDataMessage.text = "No purchase transaction."
    if (show) noDataLayout.visibility = View.VISIBLE
    else noDataLayout.visibility = View.GONE
  }

  /**
   * offset is the number of rows already shown. onResume passes 0 for the first page.
   */
  private fun loadPayments(offset: Int) {
    loading = true
    val balance = findViewById<TextView>(R.id.payable_amount)

    lifecycleScope.launch {
      // staffId comes from the intent as a String and is parsed here, so it must hold a number.
      val staffIdLong = staffId.toLong()
      val itemsPerPage = resources.getInteger(R.integer.items_per_page)
      val data =
        repository.getSalaryTransactions(staffIdLong, offset, itemsPerPage)

      // The empty state appears only when this page and the adapter are both empty. An empty page
      // after earlier rows keeps those rows visible.
      if (data.isEmpty() && adapter.transactions.isEmpty()) {
        showEmptyState(true)
      } else {
        showEmptyState(false)
      }

      loading = false
      // With items_per_page at 20, a page of 20 rows leaves the flag true, while a page of 7 sets
      // it false. A full final page therefore costs one extra, empty fetch.
      hasMoreItems = data.size >= resources.getInteger(R.integer.items_per_page)

      // The offset tells the adapter where this page belongs. refreshItems is queued on the view's
      // message loop, so it runs after the current callback returns.
      adapter.setTransactions(data, offset)
      findViewById<RecyclerView>(ViewIds.recycler_view).post {
        adapter.refreshItems()
      }

    }
  }

  /**
   * Builds a contact repository over the same database and deletes the contact whose id is this
   * staff id.
   */
  private fun deleteStaff() {
    lifecycleScope.launch {
      val db = AccountingDatabase.getDatabase(baseContext)
      val contactRepository = AccountingDbRepository(db.accountingDao())

      try {
        val staffIdLong = staffId.toLong()
        contactRepository.deleteContact(staffIdLong)

        // The activity finishes only after the delete succeeds. The toast uses the application
        // context, so it does not depend on this activity.
        finish()
        Toast.makeText(applicationContext, "User deleted successfully.", Toast.LENGTH_SHORT).show()

      } catch (exception: SQLException) {
        Toast.makeText(
          applicationContext,
          "Error. Make sure all transactions of this user is deleted.",
          Toast.LENGTH_SHORT
        ).show()
      } catch (e: Exception) {
        Log.d(tag, e.message)
        Toast.makeText(
          applicationContext,
          "Error deleting contact. Please check the details",
          Toast.LENGTH_SHORT
        ).show()
      }
    }
  }

  /**
   * By default this opens the payment screen; the receive button passes ReceiveFromStaffActivity
   * instead. The staff name and id travel under the vendor_name and vendor_id keys.
   */
  private fun openAddPayment(screen: Class<*> = AddStaffPaymentActivity::class.java) {
    try {
      val intent = Intent(applicationContext, screen)
      intent.putExtra("vendor_name", staffName)
      intent.putExtra("vendor_id", staffId)
      startActivityForResult(intent, requestCode)
    } catch (e: Exception) {
      e.printStackTrace()
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left)
    setContentView(R.layout.activity_staff_payment_list)

    val db = AccountingDatabase.getDatabase(applicationContext)
    repository = SalaryTransactionRecorder(db.accountingDao())
    // These fill the lateinit fields used by paging, deletion and the extras for the payment
    // screens.
    val staffName = intent.getStringExtra("staff_name")
    val staffId = intent.getStringExtra("staff_id")
    this.staffName = staffName
    this.staffId = staffId
    title = "Payments : $staffName"

    // hide the status bar
    window.setFlags(
      WindowManager.LayoutParams.FLAG_FULLSCREEN,
      WindowManager.LayoutParams.FLAG_FULLSCREEN
    )

    val button = findViewById<Button>(R.id.payment_btn)
    button.setOnClickListener { openAddPayment() }
    findViewById<Button>(R.id.receive_btn).setOnClickListener { openAddPayment(ReceiveFromStaffActivity::class.java) }

    adapter = TransactionListAdapter()

    val recyclerView = findViewById<RecyclerView>(ViewIds.recycler_view)
    recyclerView.adapter = adapter

    findViewById<RecyclerView>(R.id.recycler_view).addOnScrollListener(object : RecyclerView.OnScrollListener() {
      override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        // When the list cannot scroll further down, it is at the bottom. The dy check skips
        // callbacks that come from layout rather than from a scroll.
        val canScrollVertically = recyclerView.canScrollVertically(1)
        if (!canScrollVertically && dy != 0 && hasMoreItems) {
          // scrolled to bottom
          if (!loading) {
            loading = true
            Log.d(tag, "loading more from ${adapter.transactions.size}")
            // The next offset is the current row count. With 20 rows loaded, the query starts at
            // 20.
            loadPayments(adapter.transactions.size)
          }
        }
      }
    })
  }

  override fun onCreateOptionsMenu(menu: Menu): Boolean {
    val inflater = menuInflater
    inflater.inflate(R.menu.delete_staff_menu, menu)
    return true
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    return when (item.itemId) {
      R.id.delete_button -> {
        // Deletion is offered only when the adapter holds no items. Otherwise a toast explains why
        // nothing happened.
        if (adapter.items.isEmpty()) deleteStaff()
        else Toast.makeText(
          applicationContext,
          "Please delete the transactions first.",
          Toast.LENGTH_SHORT
        ).show()
        true
      }

      else -> super.onContextItemSelected(item)
    }
  }

  override fun onResume() {
    super.onResume()
    // Every resume restarts from offset 0, so returning from a payment or receive screen reloads
    // the first page.
    loadPayments(0)
  }
}
