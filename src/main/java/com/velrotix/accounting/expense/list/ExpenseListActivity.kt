/*
 * Shows the expenses of one debit account, named and identified by string extras on the launching
 * intent, as a list that loads more rows as the user scrolls. Each load runs
 * ExpenseRepository.getExpenses in a coroutine and hands the rows to ExpenseListAdapter through a
 * LiveData observer, while the loading and moreAvailable flags gate extra fetches from the scroll
 * listener. The add button opens AddExpenseActivity for a result, and a DATA_CHANGED reply reloads
 * from offset 0 and marks dataChanged, which finish() passes back to the caller. The delete menu
 * item removes the account only while the adapter holds no transactions.
 */
package com.velrotix.accounting.expense.list

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velrotix.accounting.R
import com.velrotix.accounting.ViewIds
import com.velrotix.accounting.database.AccountingDatabase
import com.velrotix.accounting.database.AccountingDbRepository
import com.velrotix.accounting.database.ExpenseRepository
import com.velrotix.accounting.dto.TransactionWithContact
import com.velrotix.accounting.util.DataChangeEvent
import kotlinx.coroutines.launch
import java.sql.SQLException

class ExpenseListActivity : AppCompatActivity() {

    val logTag = ExpenseListActivity::class.java.toString()

    private lateinit var expenseListAdapter: ExpenseListAdapter
    /**
     * onActivityResult never checks this code, so any RESULT_OK reply carrying DATA_CHANGED,
     * whatever request it answers, triggers a reload.
     */
    private val addExpenseRequestCode = 1
    private lateinit var debitAccount: String
    private lateinit var debitAccountId: String
    /**
     * Set only in onActivityResult and read in finish(), so the caller hears of a change made by a
     * child screen.
     */
    private var dataChanged = false
    private lateinit var repo: ExpenseRepository
    /**
     * Set on each fetch and cleared when its rows arrive, so the scroll listener does not start a
     * second fetch while one is pending.
     */
    var loading: Boolean = false
    /**
     * Becomes false once a batch comes back shorter than items_per_page, which stops the scroll
     * listener from asking for more.
     */
    var moreAvailable: Boolean = true

    private fun updateNoDataView(shown: Boolean) {

        val noDataLayout = findViewById<LinearLayout>(R.id.no_data_layout)
        val noDataMessage = findViewById<TextView>(R.id.no_data_message)
        noDataMessage.text = "No transaction added."
        noDataLayout.visibility = if (shown) View.VISIBLE else View.GONE
    }

    /**
     * Every call creates its own LiveData and observer, and the page value goes unchanged to
     * getExpenses with items_per_page as the size; the coroutine posts the rows with postValue and
     * the observer applies them on the main thread.
     */
    private fun loadData(page: Int) {
        loading = true
        val data = MutableLiveData<List<TransactionWithContact>>()
        lifecycleScope.launch {
            val database = AccountingDatabase.getDatabase(baseContext)
            val accountingDao = database.accountingDao()

            // The repository is rebuilt from a fresh DAO on each load, replacing the one made in
            // onCreate.
            repo =
                ExpenseRepository(accountingDao)
            val pagedData = repo.getExpenses(debitAccountId.toLong(), page,  resources.getInteger(R.integer.items_per_page))
            data.postValue(pagedData)
        }
        data.observe(this) { transactions ->
            loading = false
            // With items_per_page at 20, a batch of 20 rows keeps moreAvailable true, while a
            // batch of 13 sets it false.
            moreAvailable = transactions.size >= (resources.getInteger(R.integer.items_per_page))
            expenseListAdapter.setTransactions(transactions, page)
            // The message is decided by this batch alone, so an empty follow-up batch also shows
            // it.
            if (transactions.isEmpty()) {

                updateNoDataView(true)
            } else {
                updateNoDataView(false)
            }
            // Posting defers the refresh to a later pass of the view's message queue instead of
            // running it inside the observer callback.
            findViewById<RecyclerView>(ViewIds.expense_list).post(Runnable
            {
                    expenseListAdapter.notifyDataSetChanged()
            })

        }
    }

    /**
     * The screen finishes as soon as deleteAccount returns without throwing. An SQLException or
     * any other exception keeps it open and shows a toast.
     */
    private fun deleteAccount() {
        lifecycleScope.launch {
            val database = AccountingDatabase.getDatabase(baseContext)
            val accountingDao = database.accountingDao()
            val accountingRepository = AccountingDbRepository(accountingDao)
            try {
                accountingRepository.deleteAccount(debitAccountId.toLong())
                // finish() runs first, so the result set by the overridden finish() is in place,
                // and the toast uses the application context so it still shows after the screen
                // closes.
                finish()
                Toast.makeText(applicationContext, "Account deleted successfully.", Toast.LENGTH_SHORT).show()
            } catch (ex: SQLException) {
                Toast.makeText(applicationContext, "Error. Make sure all transactions of this Account is deleted.", Toast.LENGTH_SHORT).show()
            } catch (ex: Exception) {
                Log.d(logTag, ex.message)
                Toast.makeText(applicationContext, "Error deleting Account. Please check the details", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Forwards the same two extras this screen received, and an exception from starting the screen
     * is printed and otherwise ignored.
     */
    private fun openAddExpenseScreen() {
        try {

            val intent = Intent(applicationContext, AddExpenseActivity::class.java)
            intent.putExtra("debit_account", debitAccount)
            intent.putExtra("debit_account_id", debitAccountId)
            startActivityForResult(intent, addExpenseRequestCode)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Without dataChanged no result is set, so the caller gets the default canceled result.
     */
    override fun finish() {
        if (dataChanged) {
            // Send back the desired data to the calling activity
            val result = Intent()

            result.putExtra(DataChangeEvent.DATA_CHANGED.name, true)
            setResult(Activity.RESULT_OK, result)
        }
        super.finish()
    }

    /**
     * Only a RESULT_OK reply with a non-null intent and a true DATA_CHANGED extra marks the data
     * as changed and restarts the list from offset 0.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (data.getBooleanExtra(DataChangeEvent.DATA_CHANGED.name, false)) {
                dataChanged = true
                loadData(0)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_expense_list)
        overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left)
        val context = applicationContext
        val accountingDao = AccountingDatabase.getDatabase(context).accountingDao()
        repo =
            ExpenseRepository(accountingDao)
        // Both extras are needed, and debitAccountId must parse as a Long because every load and
        // the delete call toLong on it.
        debitAccount = intent.getStringExtra("debit_account")
        debitAccountId = intent.getStringExtra("debit_account_id")
        title = "Expense list $debitAccount"
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        val addExpenseBtn = findViewById<View>(R.id.add_expense_button)
        expenseListAdapter = ExpenseListAdapter()
        findViewById<RecyclerView>(ViewIds.expense_list).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(ViewIds.expense_list).adapter = expenseListAdapter

        findViewById<RecyclerView>(R.id.expense_list).addOnScrollListener(object :
            RecyclerView.OnScrollListener() {
            override fun onScrolled(
                recyclerView: RecyclerView,
                dx: Int,
                dy: Int
            ) {
                // canScrollVertically(1) is false only at the bottom of the list, and the dy check
                // skips callbacks that report no movement.
                if (!recyclerView.canScrollVertically(1)) {
                    if (dy != 0 && moreAvailable && !loading) {
                        loading = true
                        Log.d(logTag, "loading more from " + expenseListAdapter.itemCount)
                        // The page argument is the number of items shown, not a page number.
                        // With 20 items shown it passes 20, the offset of the next row.
                        loadData(expenseListAdapter.itemCount)
                    }
                }
            }
        })
        addExpenseBtn.setOnClickListener {
            openAddExpenseScreen()
        }
        // The first batch starts at offset 0.
        loadData(0)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.delete_expense_account_menu, menu)
        return true;
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        return when (item.itemId) {
            R.id.delete_button -> {
                // The check uses the rows the adapter currently holds, and a non-empty list only
                // shows a toast instead of deleting.
                if (expenseListAdapter.transactions.isEmpty())
                    deleteAccount()
                else {
                    Toast.makeText(applicationContext, "Please delete the transactions first.", Toast.LENGTH_SHORT).show()
                }
                true
            }
            else -> super.onOptionsItemSelected(item)
        }

    }
}
