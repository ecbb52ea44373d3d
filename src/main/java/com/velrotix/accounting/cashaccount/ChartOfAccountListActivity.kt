/*
 * Shows the cash and bank accounts and lets the user add one through a bottom sheet. onResume
 * loads the asset accounts from the database in the activity's lifecycle scope and hands them to
 * AccountsAdapter, while the search box filters that adapter in memory. Adding an account writes
 * it through the repository with the date held in openingDate, sets dataChanged and reloads the
 * list. finish then reports the change to the caller as an OK result carrying the DATA_CHANGED
 * extra.
 */
package com.velrotix.accounting.cashaccount

import android.app.Activity
import android.app.DatePickerDialog
import android.content.Intent
import android.database.SQLException
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.RequiresApi
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.velrotix.accounting.R
import com.velrotix.accounting.ViewIds
import com.velrotix.accounting.database.AccountingDatabase
import com.velrotix.accounting.database.AccountingDbRepository
import com.velrotix.accounting.util.AmountFormatter
import com.velrotix.accounting.util.DataChangeEvent
import com.velrotix.accounting.util.DateFormatter
import com.google.android.material.bottomsheet.BottomSheetDialog
import kotlinx.coroutines.launch
import java.util.Calendar
import java.util.Date

class ChartOfAccountListActivity : AppCompatActivity() {
    private lateinit var accountsAdapter: AccountsAdapter
    private lateinit var bottomSheetDialog: BottomSheetDialog
    /**
     * Set by the date picker and passed to createAccount as the new account's opening date, in
     * epoch milliseconds.
     */
    private var openingDate = Date().time // Default opening date as today's date
    /**
     * Set only after an account is created; finish reads it to decide whether to return a result,
     * and onActivityResult clears it.
     */
    private var dataChanged = false // Flag to track data changes

    /**
     * Any exception while building or showing the sheet is printed and swallowed, so the add
     * button can't crash the activity.
     */
    private fun showAddAccountBottomSheetSafely() {
        try {
            showAddAccountBottomSheet()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun getOpeningDate(): Long {
        return openingDate
    }

    fun setOpeningDate(openingDate: Long) {
        this.openingDate = openingDate
    }

    @RequiresApi(Build.VERSION_CODES.O)
    override fun finish() {
        // Without a change no result is set, so the caller gets the default canceled result.
        if (dataChanged) {
            val returnIntent = Intent()
            returnIntent.putExtra(DataChangeEvent.DATA_CHANGED.name, true)
            setResult(Activity.RESULT_OK, returnIntent)
        }
        super.finish()
    }

    @RequiresApi(Build.VERSION_CODES.O)
    protected override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only an OK result whose DATA_CHANGED extra is true triggers a reload; other results, and
        // a null intent, are ignored.
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (data.getBooleanExtra(DataChangeEvent.DATA_CHANGED.name, false)) {
                // Data has changed, reset the flag and reload the data
                dataChanged = false
                reloadAccounts()
            }
        }
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun showAddAccountBottomSheet() {
        val dao = AccountingDatabase.getDatabase(baseContext).accountingDao()
        val repository = AccountingDbRepository(dao)
        bottomSheetDialog = BottomSheetDialog(this)
        bottomSheetDialog.setContentView(R.layout.bottom_sheet_add_chart_of_account)

        val accountName = bottomSheetDialog.findViewById<EditText>(R.id.account_name)
        val openingBalance = bottomSheetDialog.findViewById<EditText>(R.id.opening_balance)
        val addAccountButton = bottomSheetDialog.findViewById<Button>(R.id.add_account_btn)
        val title = bottomSheetDialog.findViewById<TextView>(R.id.title)
        title?.setOnClickListener {
            hideKeyboard()
            bottomSheetDialog.dismiss()
        }
        // Request focus on the account name and show the keyboard
        accountName?.requestFocus()
        accountName?.setRawInputType(InputType.TYPE_CLASS_TEXT) // Set input type to text
        val inputMethodManager =
            getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.toggleSoftInput(
            InputMethodManager.SHOW_FORCED,
            0
        ) // Show the keyboard
        addAccountButton?.setOnClickListener {
            // A blank or non-numeric balance parses to null, and AmountFormatter.isValidAmount
            // decides whether it is accepted; with an empty name or a rejected amount the click
            // does nothing and shows no message.
            val openingAmount = openingBalance?.text.toString().toDoubleOrNull()
            val accountNameValue = accountName?.text.toString()

            // Validate the input
            if (accountNameValue.isNotEmpty() && AmountFormatter.isValidAmount(openingAmount)) {
                // The insert and the reload after it run in the lifecycle scope, and the sheet
                // stays open until the insert returns, so on a failure the user sees a toast and
                // can still edit the fields.
                lifecycleScope.launch {
                    try {
                        // Amounts are stored in hundredths, so an opening balance of 250.5 is
                        // saved as 25050.
                        repository.createAccount(accountNameValue, Math.round(openingAmount!! * 100), openingDate)
                        // Set before dismissing, so finish reports the change even if the user
                        // leaves right away.
                        dataChanged = true
                        bottomSheetDialog.dismiss()
                        // Close keyboard
                        hideKeyboard()
                        // Reloads from the database instead of adding to the adapter, so the new
                        // account appears where the repository's order puts it.
                        loadData()
                    } catch (e: SQLException) {
                        //catch unique constraint exception
                        Toast.makeText(
                            applicationContext,
                            "Account with same name already added. Please use a different name ",
                            Toast.LENGTH_SHORT
                        ).show()
                    } catch (e: Exception) {
                        Toast.makeText(
                            applicationContext,
                            "Error adding expense account. Please check the details",
                            Toast.LENGTH_SHORT
                        ).show()
                    }

                }
            }
        }
        bottomSheetDialog.show()
        initDatePicker(bottomSheetDialog)
    }

    /**
     * Binds the sheet's date field to a date picker. The calendar is made per call at the current
     * moment, so the picker opens on today and a picked date keeps the current time of day;
     * picking the 5th at 14:30 stores the 5th at 14:30 local time.
     */
    fun initDatePicker(bottomSheetDialog: BottomSheetDialog) {
        val dateTextView = bottomSheetDialog.findViewById<TextView>(R.id.date)
        dateTextView?.text = DateFormatter.formatDate(Date()) // Set the initial date text
        // Runs each time the sheet opens, so a date picked in an earlier sheet is not reused.
        setOpeningDate(Date().time) // and save that date unless another is picked

        val calendar = Calendar.getInstance()
        val dateSetListener =
            DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->

                calendar.set(Calendar.YEAR, year)
                // monthOfYear is zero-based like Calendar.MONTH, so it passes through unchanged.
                calendar.set(Calendar.MONTH, monthOfYear)
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)
                dateTextView?.text = DateFormatter.formatDate(calendar.time)
                setOpeningDate(calendar.time.time) // Set the selected date as the opening date
            }

        dateTextView?.setOnClickListener {
            // The picker opens on the calendar's last value, so reopening it shows the date picked
            // before.
            DatePickerDialog(
                this, dateSetListener,
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)
            ).show()
        }
    }

    private fun hideKeyboard() {
        val inputManager = (this
            .getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager)
        // Hides only when an input method is accepting text; with no focused view the window token
        // passed is null.
        if (inputManager.isAcceptingText) {
            inputManager.hideSoftInputFromWindow(currentFocus?.windowToken, 0)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
        setContentView(R.layout.activity_chart_of_account_list)
        setTitle("Cash and Bank Accounts");
        this.window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        val addAccountButton = findViewById<View>(R.id.add_account_btn)
        addAccountButton.setOnClickListener {
            showAddAccountBottomSheetSafely()
        }

        // The adapter must exist before onResume, whose loadData hands its results to it.
        accountsAdapter = AccountsAdapter()
        val accountsList = findViewById<RecyclerView>(ViewIds.account_list)
        accountsList.adapter = accountsAdapter

        val searchInput = findViewById<EditText>(R.id.search)
        searchInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // Do nothing
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Filters on every change of the search text, including clearing it, which shows
                // all accounts again.
                accountsAdapter.filterAccounts(s.toString())
            }

            override fun afterTextChanged(s: Editable) {
                // Do nothing
            }
        })
    }

    /**
     * Shows the progress bar, queries asset accounts off the main flow of the caller, then
     * replaces the adapter's contents with the result; an empty result shows the no-data layout
     * over an empty list.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    private fun loadData() {
        // Show the progress bar
        val progressBar = findViewById<ProgressBar>(R.id.progressBar)
        progressBar.visibility = View.VISIBLE
        val noDataView = findViewById<LinearLayout>(R.id.no_data_layout)

        val dao = AccountingDatabase.getDatabase(this.applicationContext).accountingDao()
        val repository = AccountingDbRepository(dao)
        lifecycleScope.launch {
            val accounts = repository.getAssetAccounts()
            if (accounts.isEmpty()) {
                noDataView.visibility = View.VISIBLE
            } else {
                noDataView.visibility = View.GONE
            }
            accountsAdapter.setAccounts(accounts)
            // Hide the progress bar after loading is complete
            progressBar.visibility = View.GONE
        }
    }

    @RequiresApi(Build.VERSION_CODES.O)
    override fun onResume() {
        super.onResume()
        // Reloads on every resume, so the list also picks up changes made on other screens.
        reloadAccounts()
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun reloadAccounts() {
        loadData()
    }
}
