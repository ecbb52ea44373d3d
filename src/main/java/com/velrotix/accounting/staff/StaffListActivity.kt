/*
 * Lists staff members with their salary data from the accounting database and narrows the list by
 * the search box. onCreate builds the repository, the adapter and the search watcher. onResume,
 * and a successful return from the add-staff screen, call loadData. loadData queries inside a
 * lifecycle coroutine, toggles the empty-state layout, replaces the adapter's items and then
 * applies the current search text to them again.
 */
package com.velrotix.accounting.staff

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.velrotix.accounting.R
import com.velrotix.accounting.ViewIds
import com.velrotix.accounting.database.AccountingDatabase
import com.velrotix.accounting.database.AccountingDbRepository
import kotlinx.coroutines.launch

class StaffListActivity : AppCompatActivity() {

  /**
   * Created in onCreate and used by both loadData and the search watcher, so onCreate must run
   * before either of them.
   */
  private lateinit var adapter: ContactListAdapter
  private lateinit var repository: AccountingDbRepository
  /**
   * Passed to startActivityForResult. onActivityResult does not compare it and looks only at the
   * result code.
   */
  private val requestCode = 1

  private fun loadData() {
    val progressBar = findViewById<ProgressBar>(R.id.progressBar)
    val totalPayableText = findViewById<TextView>(R.id.total_payable)
    progressBar.visibility = View.VISIBLE

    // The coroutine is bound to the activity's lifecycle, so it is cancelled when the activity is
    // destroyed. The views are read after the query returns.
    lifecycleScope.launch {
      val employees = repository.getEmployeesWithSalary()
      val noDataLayout = findViewById<LinearLayout>(R.id.no_data_layout)
      val noDataMessage = findViewById<TextView>(R.id.no_data_message)

      noDataMessage.text = "No employee added. Click + button to add a new staff"
      // With an empty list the no-data layout is shown. Otherwise it is hidden again, so it does
      // not linger after the first staff member is added.
      if (employees.isEmpty()) {
        noDataLayout.visibility = View.VISIBLE
      } else {
        noDataLayout.visibility = View.GONE
      }
      adapter.setItems(employees)
      // Passes the box's current text to the filter again after the reload, so new items still
      // respect a query typed earlier.
      adapter.filter(findViewById<EditText>(R.id.search).text.toString())
      progressBar.visibility = View.GONE
    }
  }

  private fun openAddStaff(){
    // Any failure to launch the add screen is printed, and the list stays as it is.
    try {
      val intent = Intent(applicationContext, AddStaffActivity::class.java)
      startActivityForResult(intent, requestCode)
    } catch (e: Exception) {
      e.printStackTrace()
    }
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    // Only RESULT_OK triggers a reload. A cancelled add leaves the list untouched.
    if (resultCode == Activity.RESULT_OK)
      loadData()
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left)
    setContentView(R.layout.activity_staff_list)

    // The repository is ready before onResume first calls loadData.
    val db = AccountingDatabase.getDatabase(applicationContext)
    repository = AccountingDbRepository(db.accountingDao())

    title = "Staff list"

    // hide the status bar
    window.setFlags(
      WindowManager.LayoutParams.FLAG_FULLSCREEN,
      WindowManager.LayoutParams.FLAG_FULLSCREEN
    )

    findViewById<View>(R.id.add_customer_btn).setOnClickListener { openAddStaff() }

    adapter = ContactListAdapter()
    val recyclerView = findViewById<RecyclerView>(ViewIds.vendor_list)
    recyclerView.adapter = adapter

    val searchBox = findViewById<EditText>(R.id.search)

    // Each keystroke filters the adapter's items in memory, with no database query.
    searchBox.addTextChangedListener(object : TextWatcher {

      override fun beforeTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) {}
      override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {
        adapter.filter(charSequence.toString())
      }

      override fun afterTextChanged(editable: Editable) = Unit
    })

  }

  override fun onResume() {
    super.onResume()
    loadData()
  }
}
