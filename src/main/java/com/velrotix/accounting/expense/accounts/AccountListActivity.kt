/*
 * Shows the expense accounts in a searchable list and opens a screen for adding new ones. Accounts
 * are fetched from the repository in a lifecycle coroutine on each resume, and the search box
 * passes its text to the adapter on each change. When a child screen returns OK with a true
 * DATA_CHANGED extra, the list reloads and a flag is set. When this screen finishes, that flag
 * makes it pass the same extra back to whichever screen started it.
 */
package com.velrotix.accounting.expense.accounts

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.velrotix.accounting.R
import com.velrotix.accounting.ViewIds
import com.velrotix.accounting.database.AccountingDatabase
import com.velrotix.accounting.database.ExpenseRepository
import com.velrotix.accounting.util.DataChangeEvent.DATA_CHANGED
import kotlinx.coroutines.launch

class AccountListActivity : AppCompatActivity() {
    private lateinit var repository: ExpenseRepository
    private lateinit var accountsAdapter: AccountAdapter
    /**
     * Set once a child screen reports a change; finish reads it to tell the caller to refresh as
     * well.
     */
    private var dataChanged: Boolean = false
    private val TAG = AccountListActivity::class.java.simpleName
    /**
     * Sent when starting the add screen; onActivityResult relies on the result extra and does not
     * compare this code.
     */
    private val requestCode = 1
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left)
        setContentView(R.layout.activity_expense_account_list)
        val accountingDao = AccountingDatabase.getDatabase(applicationContext).accountingDao()
        repository = ExpenseRepository(accountingDao)
        title = "Expense Accounts"
        window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        findViewById<View>(R.id.add_expense_account_btn).setOnClickListener {
            openAddAccount()
        }
        accountsAdapter = AccountAdapter()
        val accountList = findViewById<RecyclerView>(ViewIds.account_list)
        accountList.adapter = accountsAdapter;
        val searchEditText = findViewById<EditText>(R.id.search);
        searchEditText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The adapter does the matching; this only forwards the current text on every
                // edit, so the list follows the box as the user types.
                accountsAdapter.filter(s.toString())
            }

        })


    }

    /**
     * Loading here rather than in onCreate also refreshes the list each time the user comes back
     * from another screen.
     */
    override fun onResume() {
        super.onResume()
        loadData()
    }

    private fun loadData() {
        val progressBar = findViewById<ProgressBar>(R.id.progressBar)
        // The spinner is shown before the coroutine starts and is hidden only after the adapter
        // has received the new list.
        progressBar.visibility = View.VISIBLE
        val noDataLayout = findViewById<LinearLayout>(R.id.no_data_layout);
        lifecycleScope.launch {
            val accounts = repository.getExpenseAccounts()
            // An empty result shows the no-data layout, but the adapter is still given the empty
            // list.
            if (accounts.isEmpty()) {
                noDataLayout.visibility = View.VISIBLE
            } else {
                noDataLayout.visibility = View.GONE;
            }
            accountsAdapter.updateAccounts(accounts)
            progressBar.visibility = View.GONE
        }

    }

    private fun openAddAccount() {
        try {
            // Started for a result so that onActivityResult can learn whether an account was
            // added; any failure to start is printed and the tap is otherwise ignored.
            val intent = Intent(applicationContext, AddAccountActivity::class.java);
            startActivityForResult(intent, requestCode);
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    override fun finish() {
        // A result is set only when something changed; otherwise the caller receives the default
        // cancelled result with no extra.
        if (dataChanged) {
            val intent = Intent()
            intent.putExtra(DATA_CHANGED.name, true)
            setResult(RESULT_OK, intent)
        }
        super.finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result carrying a true DATA_CHANGED extra counts; a cancelled return or a
        // missing extra leaves the list and the flag as they are.
        if (resultCode == RESULT_OK) {
            if (data != null && data.getBooleanExtra(DATA_CHANGED.name, false)) {
                dataChanged = true;
                loadData()
            }
        }

    }
}
