/*
 * Shows the transactions of one account, whose name and id arrive as intent extras, in a paged
 * RecyclerView above the account's total. onCreate wires the adapter, the scroll listener and the
 * two buttons that open CashTransferActivity, then loadData fetches the first page; onResume and
 * child results reload from offset zero. The options menu either edits the account in a bottom
 * sheet prefilled from its opening balance transaction, or deletes it, refusing the Cash account.
 * hasMore and isLoading are shared by loadData and the scroll listener so paging waits for a
 * pending page and stops after a short page.
 */
package com.velrotix.accounting.cashaccount

import android.app.DatePickerDialog
import android.content.Intent
import android.database.SQLException
import android.database.sqlite.SQLiteConstraintException
import android.os.Bundle
import android.text.InputType
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velrotix.accounting.R
import com.velrotix.accounting.database.AccountingDao
import com.velrotix.accounting.database.AccountingDatabase
import com.velrotix.accounting.database.AccountingDbRepository
import com.velrotix.accounting.database.ExpenseRepository
import com.velrotix.accounting.dto.TransactionWithContact
import com.velrotix.accounting.entity.AccountEnum
import com.velrotix.accounting.entity.AccountTransaction
import com.velrotix.accounting.util.AmountFormatter
import com.velrotix.accounting.util.DataChangeEvent
import com.velrotix.accounting.util.DateFormatter
import com.google.android.material.bottomsheet.BottomSheetDialog
import kotlinx.coroutines.launch
import java.math.BigDecimal
import java.util.Calendar
import java.util.Date

class AccountTransactionListActivity : AppCompatActivity() {
    /**
     * Used only as the Log tag for paging messages; Class.toString includes the "class " prefix.
     */
    val logTag = AccountTransactionListActivity::class.java.toString()
    private lateinit var bottomSheetDialog: BottomSheetDialog

    /**
     * Display name of the account; replaced after a successful edit so the sheet reopens with the
     * new name.
     */
    private lateinit var debitAccount: String
    private lateinit var transactionAdapter: CashAccountTransactionsAdapter
    private lateinit var repository: ExpenseRepository
    /**
     * Date sent with updateAccount. It starts at creation time and is replaced by the stored
     * opening balance date and by any date picked in the sheet.
     */
    var selectedDateMillis: Long = Date().time
    /**
     * Set only by onActivityResult and read in finish to tell the caller to refresh.
     */
    private var dataChanged: Boolean = false

    private fun showNoDataView(visible: Boolean) {
        val noDataLayout = findViewById<LinearLayout>(R.id.no_data_layout)
        val message = findViewById<TextView>(R.id.no_data_message)
        message.text = "No transaction added."
        noDataLayout.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * A full page sets this true and a short page sets it false; the scroll listener requests more
     * only while it is true.
     */
    var hasMore = true
    var isLoading = false
    /**
     * Kept as the intent string and converted with toLong at each use, so a non-numeric extra
     * throws NumberFormatException there.
     */
    private lateinit var debitAccountId: String

    /**
     * Fetches one page of items_per_page rows starting at offset, plus the account total. The
     * coroutine sets the LiveData and the observer appends the page through
     * addTransactions(expenses, offset). With 20 per page and 20 rows shown, scrolling to the end
     * calls loadData(20); a returned page of 7 then sets hasMore to false.
     */
    private fun loadData(offset: Int = 0) {
        isLoading = true
        // A new LiveData per call, observed with this activity as owner, so each observer only
        // receives the page its own call fetched.
        val expenseData = MutableLiveData<List<TransactionWithContact>>()
        var balance: Long = 0
        lifecycleScope.launch {
            val database = AccountingDatabase.getDatabase(baseContext)
            val dao: AccountingDao = database.accountingDao()
            repository = ExpenseRepository(dao)
            val perPage = resources.getInteger(R.integer.items_per_page)
            expenseData.value = repository.getExpensesForAccount(debitAccountId.toLong(), offset, perPage)
            balance = repository.getExpenseTotal(debitAccountId.toLong())
            val balanceAmount = findViewById<TextView>(R.id.balance_amount)
            // The total comes in hundredths, the unit updateAccount stores, and is divided by 100
            // before formatting.
            balanceAmount.text = AmountFormatter.format(balance / 100)
        }
        // Runs on the main thread once the coroutine sets the value, which is when isLoading is
        // cleared.
        expenseData.observe(this) { expenses ->
            isLoading = false
            val items = resources.getInteger(R.integer.items_per_page)
            hasMore = expenses.size >= items
            transactionAdapter.addTransactions(expenses, offset)
            if (expenses.isEmpty()) {
                showNoDataView(true)
            } else {
                showNoDataView(false)
            }

            val accountList: RecyclerView = findViewById(R.id.account_list)

            // Posted so the full refresh runs after the current layout or scroll pass, since
            // loadData can be reached from onScrolled.
            accountList.post { transactionAdapter.notifyDataSetChanged() }
        }
    }

    /**
     * Hides the keyboard only while an editor accepts text; with no focused view the window token
     * passed is null.
     */
    private fun hideKeyboard() {
        val inputMethodManager = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        if (inputMethodManager.isAcceptingText) {
            val view = this.currentFocus
            val windowToken = view?.windowToken
            inputMethodManager.hideSoftInputFromWindow(windowToken, 0)
        }
    }

    /**
     * Builds the edit sheet: the name is filled at once, the opening balance and its date are read
     * in a coroutine, and the save button validates the fields before calling updateAccount. The
     * sheet is kept in a field so the coroutines can dismiss it.
     */
    private fun showAddAccountBottomSheet() {
        val database = AccountingDatabase.getDatabase(baseContext)
        val dao: AccountingDao = database.accountingDao()
        val accountingRepository = AccountingDbRepository(dao)
        bottomSheetDialog = BottomSheetDialog(this)
        bottomSheetDialog.setContentView(R.layout.bottom_sheet_add_chart_of_account)
        val title =
            bottomSheetDialog.findViewById<TextView>(R.id.title)
        title?.text = "Edit Account"
        val openingBalanceView =
            bottomSheetDialog.findViewById<EditText>(R.id.opening_balance)
        val accountName =
            bottomSheetDialog.findViewById<EditText>(R.id.account_name)
        val titleView = bottomSheetDialog.findViewById<TextView>(R.id.title)
        // Tapping the sheet title closes it, hiding the keyboard first so it does not stay open
        // over the list.
        titleView?.setOnClickListener {
            hideKeyboard()
            bottomSheetDialog.dismiss()
        }
        accountName?.requestFocus()
        accountName?.setRawInputType(InputType.TYPE_CLASS_TEXT)
        val inputMethodManager = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        // Forces the keyboard open because the name field gets focus before the sheet is shown.
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
        accountName?.setText(debitAccount)
        var accountTransaction: AccountTransaction? = null
        lifecycleScope.launch {
            accountTransaction = accountingRepository.getOpeningBalanceTransaction(debitAccountId.toLong())
            // The stored hundredths are shown with their cents, so 12345 fills the field as
            // "123.45". With no stored transaction the field shows "0".
            val amount: Any = accountTransaction?.let { BigDecimal.valueOf(it.amount, 2).stripTrailingZeros().toPlainString() } ?: "0"
            // A stored opening balance sets the date sent on save; without one, selectedDateMillis
            // keeps its earlier value.
            accountTransaction?.let { selectedDateMillis = it.createdDate }
            openingBalanceView?.setText(amount.toString())
            // The sheet shows the opening balance's date once it is read.
            setupDatePicker(bottomSheetDialog, accountTransaction?.createdDate ?: Date().time)
        }

        val addAccountButton =
            bottomSheetDialog.findViewById<Button>(R.id.add_account_btn)
        addAccountButton?.setOnClickListener {
            val balance =
                openingBalanceView?.text.toString().toDoubleOrNull()
            val account =
                accountName?.text.toString()

            // Validate input
            if (account.isNotBlank() && AmountFormatter.isValidAmount(balance)) {
                lifecycleScope.launch {
                    try {
                        // The amount is rounded to whole hundredths because doubles are inexact:
                        // 0.29 * 100 is 28.999999999999996, which Math.round turns into 29 rather
                        // than truncating to 28.
                        accountingRepository.updateAccount(
                            debitAccountId.toLong(),
                            account,
                            Math.round(balance!! * 100), // in pennies
                            selectedDateMillis
                        )
                        bottomSheetDialog.dismiss()
                        val title = findViewById<TextView>(R.id.title)
                        // The screen title is updated in place so the new name shows without
                        // reopening the activity, and the sheet opens with it next time.
                        title?.text = account
                        debitAccount = account
                        // Reloads from offset zero so the list and total reflect the edited
                        // opening balance.
                        loadData()
                    } catch (e: SQLException) {
                        e.printStackTrace()
                        val toast = Toast.makeText(
                            applicationContext,
                            "Account with same name already added. Please use a different name ",
                            Toast.LENGTH_SHORT
                        )
                        toast.show()
                    } catch (e: Exception) {
                        e.printStackTrace()
                        val toast = Toast.makeText(
                            applicationContext,
                            "Error adding expense account. Please check the details",
                            Toast.LENGTH_SHORT
                        )
                        toast.show()
                    }
                }
            }
        }
        bottomSheetDialog.show()
    }

    /**
     * Shows millis in the sheet's date view and opens a DatePickerDialog on tap. The picker's
     * zero-based month matches Calendar.MONTH, so year, month and day are set straight on the
     * calendar, keeping its time of day, and the result is stored in selectedDateMillis.
     */
    fun setupDatePicker(bottomSheet: BottomSheetDialog, millis: Long) {
        val dateView = bottomSheet.findViewById<TextView>(R.id.date)
        dateView?.text = DateFormatter.formatDate(Date(millis))
        val calendar = Calendar.getInstance()
        val dateSetListener = DatePickerDialog.OnDateSetListener { _, year, month, day ->
            calendar.set(Calendar.YEAR, year)
            calendar.set(Calendar.MONTH, month)
            calendar.set(Calendar.DAY_OF_MONTH, day)
            dateView?.text = DateFormatter.formatDate(calendar.time)
            selectedDateMillis = calendar.time.time
        }
        dateView?.setOnClickListener {
            DatePickerDialog(
                this,
                dateSetListener,
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)
            ).show()
        }
    }

    /**
     * Reads the account, sets up the list, buttons and paging, then loads the first page.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_account_transaction_list)
        // Slide in the new activity from the right
        overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left)

        val database = AccountingDatabase.getDatabase(applicationContext)
        val dao: AccountingDao = database.accountingDao()
        val titleView = findViewById<TextView>(R.id.title)
        // Both extras are required; a missing one throws on the !! and the activity fails to
        // start.
        debitAccount = intent.getStringExtra("debit_account")!!
        debitAccountId = intent.getStringExtra("debit_account_id")!!
        repository = ExpenseRepository(dao)
        // Sets the activity title, while the on-screen title view shows the account name.
        title = "Transactions"
        titleView.text = debitAccount
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        transactionAdapter = CashAccountTransactionsAdapter(debitAccountId.toLong())

        val accountList: RecyclerView = findViewById(R.id.account_list)
        // Set a linear layout manager
        accountList.layoutManager = LinearLayoutManager(this)

        accountList.adapter = transactionAdapter
        val cashOutButton = findViewById<Button>(R.id.cash_out_btn)
        val cashInButton = findViewById<Button>(R.id.cash_in_btn)
        // Cash out and cash in open the same screen with the same account extras and differ only
        // in the operation extra.
        cashOutButton.setOnClickListener {
            val intent = Intent(applicationContext, CashTransferActivity::class.java)
            intent.putExtra("source_account_id", debitAccountId.toLong())
            intent.putExtra("source_account", debitAccount)
            intent.putExtra("operation","withdraw")
            startActivity(intent)
        }

        cashInButton.setOnClickListener {
            val intent = Intent(applicationContext, CashTransferActivity::class.java)
            intent.putExtra("source_account_id", debitAccountId.toLong())
            intent.putExtra("source_account", debitAccount)
            intent.putExtra("operation","deposit")
            startActivity(intent)
        }

        accountList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // canScrollVertically(1) is false once the list is at its end, and dy != 0 skips
                // the callback a layout pass sends without any scrolling. isLoading is set here
                // too so a second scroll event before loadData runs does not request the same
                // page.
                if (!recyclerView.canScrollVertically(1) && dy != 0 && hasMore && !isLoading) {
                        isLoading = true
                        Log.d(logTag, "loading more from " + transactionAdapter.getItemCount())
                        // The adapter's item count is the offset of the next page, so 40 shown
                        // rows request rows from 40 on.
                        loadData(transactionAdapter.getItemCount())
                    }
            }
        })
        loadData()
    }
    /**
     * Reports a change to the caller only when a child screen reported one, so an unchanged visit
     * returns no result data.
     */
    override fun finish() {
        if (dataChanged) {
            val resultIntent = Intent()
            resultIntent.putExtra(DataChangeEvent.DATA_CHANGED.name, true)
            setResult(RESULT_OK, resultIntent)
        }
        super.finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == RESULT_OK && data != null) {
            // This local shadows the field, which is why the field is written through this.
            val dataChanged = data.getBooleanExtra(DataChangeEvent.DATA_CHANGED.name, false)
            if (dataChanged) {
                this.dataChanged = true
                loadData()
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.delete_edit_account_menu, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.delete_menu -> {
                lifecycleScope.launch {
                    try {
                        val database = AccountingDatabase.getDatabase(baseContext)
                        val dao: AccountingDao = database.accountingDao()
                        repository = ExpenseRepository(dao)
                        // The Cash account is matched by id and never deleted; the toast explains
                        // and the coroutine returns early.
                        if (debitAccountId.toLong() == AccountEnum.Cash.id) {
                            val toast = Toast.makeText(
                                applicationContext,
                                "Can't delete Cash account",
                                Toast.LENGTH_SHORT
                            )
                            toast.show()
                            return@launch
                        }
                        // A constraint failure is reported as the account still having
                        // transactions. The toast after finish uses the application context, so it
                        // can still show after the activity closes.
                        repository.deleteAccount(debitAccountId.toLong())
                        finish()
                        val toast = Toast.makeText(
                            applicationContext,
                            "Account deleted successfully.",
                            Toast.LENGTH_SHORT
                        )
                        toast.show()
                    } catch (e: SQLiteConstraintException) {
                        val toast = Toast.makeText(
                            applicationContext,
                            "Error. Make sure all transactions of Account is deleted.",
                            Toast.LENGTH_SHORT
                        )
                        toast.show()
                    } catch (e: Exception) {

                        val toast = Toast.makeText(
                            applicationContext,
                            "Error deleting Account. Please check the details",
                            Toast.LENGTH_SHORT
                        )
                        toast.show()
                    }
                }
                return true
            }

            R.id.edit_menu -> {
                showAddAccountBottomSheet()
                return true
            }
        }
        return super.onContextItemSelected(item)
    }

    /**
     * Reloads from offset zero each time the screen returns to the front, for example after
     * CashTransferActivity closes.
     */
    override fun onResume() {
        super.onResume()
        loadData()
    }
}
