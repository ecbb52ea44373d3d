/*
 * Takes a name and inserts it as a new expense account through the repository, then shows a
 * success message and closes itself after a configured delay. A tap on the button hides the form
 * and keyboard, shows a spinner, and runs the insert in a lifecycle coroutine. An empty name or
 * any failure brings the form back with a toast. An SQLException is reported as a duplicate name,
 * while other exceptions get a generic message. The up arrow returns to the parent screen declared
 * for this activity.
 */
package com.velrotix.accounting.expense.accounts

import android.app.Activity
import android.database.SQLException
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.NavUtils
import androidx.lifecycle.lifecycleScope
import com.velrotix.accounting.R
import com.velrotix.accounting.database.AccountingDatabase
import com.velrotix.accounting.database.AccountingDbRepository
import com.velrotix.accounting.entity.Account
import com.velrotix.accounting.entity.AccountTypeEnum
import java.util.Timer
import java.util.TimerTask
import kotlinx.coroutines.launch

class AddAccountActivity : AppCompatActivity() {
    private val TAG = AddAccountActivity::class.java.simpleName;

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_expense_account)
        overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left)
        title = "Add New Expense Account"
        window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        val resultLayout = findViewById<LinearLayout>(R.id.transaction_success_layout);
        val button = findViewById<Button>(R.id.add_vendor_button);
        val accountNameED = findViewById<EditText>(R.id.account_name)
        val progressBar = findViewById<ProgressBar>(R.id.progressBar);
        val addCustomerLayout = findViewById<LinearLayout>(R.id.add_customer_layout);
        val activityRootView = findViewById<View>(android.R.id.content).rootView;
        val accountingDao = AccountingDatabase.getDatabase(baseContext).accountingDao()
        val accountingDbRepository = AccountingDbRepository(accountingDao)
        supportActionBar?.setDisplayHomeAsUpEnabled(true);
        button.setOnClickListener {
            // The form is hidden up front, and every path below that does not succeed shows it
            // again.
            progressBar.visibility = View.VISIBLE
            addCustomerLayout.visibility = View.GONE
            val accountName = accountNameED.text.toString();
            hideKeyboard(activityRootView)
            // Only an empty string is turned away; a name made only of spaces passes this check.
            if (accountName.isNotEmpty()) {
                lifecycleScope.launch {
                    try {
                        // Stores the entered name with id 0 and the type id taken from the Expense
                        // enum entry.
                        accountingDbRepository.insertAccount(Account(0L, accountName, AccountTypeEnum.Expense.id))
                        button.visibility = View.GONE
                        resultLayout.visibility = View.VISIBLE;
                        // The task runs on the timer's own thread after the delay, so the success
                        // layout stays on screen that long; with a delay resource of 2000, the
                        // screen closes two seconds after the insert.
                        val timer = Timer()
                        val task = object : TimerTask() {
                            override fun run() {
                                finish()
                                // Ends the timer's thread once its one task has run.
                                timer.cancel()
                            }

                        }
                        val delay = resources.getInteger(R.integer.success_message_delay).toLong();
                        timer.schedule(task, delay)
                    } catch (exception: SQLException) {
                        addCustomerLayout.visibility = View.VISIBLE
                        Toast.makeText(applicationContext, "Account with same name already added. Please use a different name ", Toast.LENGTH_SHORT).show()

                    } catch (exception: Exception) {
                        addCustomerLayout.visibility = View.VISIBLE
                        Toast.makeText(applicationContext, "Error adding expense account. Please check the details", Toast.LENGTH_SHORT).show()
                    } finally {
                        // The progress bar stays until the insert has finished.
                        progressBar.visibility = View.GONE
                    }
                }
            } else {
                // For an empty name, nothing is inserted and no coroutine starts, so the form, the
                // toast and the hidden spinner all take effect at once.
                addCustomerLayout.visibility = View.VISIBLE
                Toast.makeText(applicationContext, "Enter valid name", Toast.LENGTH_SHORT).show()
                progressBar.visibility = View.GONE
            }
        }


    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The up arrow was enabled in onCreate with setDisplayHomeAsUpEnabled; all other items
            // get the default handling.
            android.R.id.home -> {
                NavUtils.navigateUpFromSameTask(this);
                true
            }

            else -> super.onOptionsItemSelected(item);
        }
    }

    private fun hideKeyboard(view: View) {
        // It uses the root view's window token, so the keyboard closes whichever field had focus,
        // and flag 0 adds no extra hide options.
        val inputMethodManager: InputMethodManager = view.context.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager;
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0)
    }
}
