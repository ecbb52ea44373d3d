/*
 * Screen for recording a new expense, or editing one when a transaction id is passed, against a
 * debit account named in the launching intent. onCreate wires the views, permission-gated photo
 * capture, a calculator dialog and the date picker, then hands the views and DAO-backed
 * repositories to ExpenseSubmitListener. On save the listener reads state kept in the base
 * activity (selected account, date, image names). It writes the expense and its images in a
 * lifecycle coroutine and shows a success layout. After a configured delay it finishes with a
 * DATA_CHANGED result.
 */
package com.velrotix.accounting.expense.list

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import calculator.input.dialog.CalculatorDialog
import com.velrotix.accounting.AbstractTransactionActivity
import com.velrotix.accounting.R
import com.velrotix.accounting.database.AccountDao
import com.velrotix.accounting.database.AccountingDatabase
import com.velrotix.accounting.database.ExpenseRepository
import com.velrotix.accounting.database.TransactionImageRepository
import com.velrotix.accounting.entity.AccountEnum
import com.velrotix.accounting.util.AmountFormatter
import com.velrotix.accounting.util.AnalyticsLogger
import com.velrotix.accounting.util.DataChangeEvent
import java.util.Timer
import java.util.TimerTask
import kotlinx.coroutines.launch

class AddExpenseActivity : AbstractTransactionActivity() {
    /**
     * Log tag; the submit listener reads it through its activity reference.
     */
    private val tag = AddExpenseActivity::class.java.simpleName

    /**
     * 0 means a new expense; a nonzero id from the intent puts the screen in edit mode and is
     * passed to addExpense.
     */
    private var transactionId: Long = 0
    /**
     * Set in onCreate, before any click can reach the submit listener that logs through it.
     */
    private lateinit var trackingHelper: AnalyticsLogger

    /**
     * Holds the views and repositories built in onCreate, but reads selectedAccountId,
     * transactionDate, imageNames and debitAccount from the activity at click time, so the latest
     * user choices are the ones saved.
     */
    private class ExpenseSubmitListener (
        val activity: AddExpenseActivity,
        val amountField: EditText,
        val rootView: View,
        val progressBar: ProgressBar,
        val addCustomerLayout: LinearLayout,
        val repository: ExpenseRepository,
        val debitAccountId: String?,
        val accountingDao: AccountDao,
        val saveButton: Button,
        val successLayout: LinearLayout
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            // Non-numeric or blank text becomes null, which isValidAmount receives as is.
            val amount = amountField.text.toString().toDoubleOrNull()
            activity.hideKeyboard(rootView)
            if (AmountFormatter.isValidAmount(amount)) {
                progressBar.visibility = View.VISIBLE
                addCustomerLayout.visibility = View.GONE
                val remark = activity.findViewById<EditText>(R.id.remark).text.toString()
                // 0 means no account was picked, so the expense defaults to the Cash account.
                if (activity.selectedAccountId == 0L) {
                    activity.selectedAccountId = AccountEnum.Cash.id
                }
                // The coroutine is tied to the activity's lifecycle and is cancelled if the
                // activity is destroyed.
                activity.lifecycleScope.launch {
                    Log.d(activity.tag, "Selected account id is ${activity.selectedAccountId}")
                    try {
                        // The amount is stored in hundredths and rounded rather than truncated:
                        // 19.99 * 100 is slightly below 1999 in floating point, and Math.round
                        // brings it back to 1999.
                        val transactionId = repository.addExpense(activity.transactionId, Math.round(amount!! * 100),
                            activity.selectedAccountId,
                            activity.transactionDate,
                            debitAccountId!!.toLong(), "Paid for ${activity.debitAccount}", remark)

                        // Each image name is linked to the returned transaction id, then processed
                        // with the new image id.
                        activity.imageNames.forEach {
                            val imageId = TransactionImageRepository(accountingDao).addTransactionImage(transactionId, it)
                            AmountFormatter.processTransactionImage(it, imageId, activity.applicationContext)
                        }
                        AmountFormatter.processSavedTransaction(transactionId, activity.applicationContext)
                        saveButton.visibility = View.GONE
                        successLayout.visibility = View.VISIBLE
                        // TimerTask runs on a background thread after the configured delay,
                        // leaving the success layout visible before the activity finishes. The
                        // DATA_CHANGED extra tells the caller to reload. The timer's thread ends
                        // once its one task has run.
                        val timer = Timer()
                        timer.schedule(object : TimerTask() {
                            override fun run() {
                                val resultIntent = Intent()
                                resultIntent.putExtra(DataChangeEvent.DATA_CHANGED.name, true) // Mark data as changed
                                activity.setResult(Activity.RESULT_OK, resultIntent)
                                activity.finish()
                                timer.cancel()
                            }
                        }, activity.resources.getInteger(R.integer.success_message_delay).toLong())
                        // Runs right after scheduling, so the event is logged before the delayed
                        // finish.
                        activity.trackingHelper.logTransactionAdded("expense", Math.round(amount * 100))
                    } catch (e: Exception) {
                        // Restoring the form lets the user correct the input and tap save again.
                        addCustomerLayout.visibility = View.VISIBLE
                        e.printStackTrace()
                        Toast.makeText(activity.applicationContext, "Error adding expense account. Please check the details", Toast.LENGTH_SHORT).show()
                    }
                }
                // launch does not wait for the save to finish, so the spinner is hidden once the
                // coroutine has started rather than after the write.
                progressBar.visibility = View.GONE
            } else {
                Toast.makeText(activity.applicationContext, "Please enter correct details", Toast.LENGTH_SHORT).show()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before any findViewById below.
        setContentView(R.layout.activity_add_expense)
        overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN)

        val transactionSuccessLayout = findViewById<LinearLayout>(R.id.transaction_success_layout)
        val saveExpenseButton = findViewById<Button>(R.id.add_expense_button)
        val amountEditText = findViewById<EditText>(R.id.amount)
        val debitAccountId =intent.getStringExtra("debit_account_id")

        // Retrieve transaction ID if present
        transactionId = intent.getLongExtra("transaction_id", 0)
        // Edit mode loads the stored transaction; add mode requires the debit_account extra and
        // uses it in the title.
        if (transactionId != 0L) {
            title = "Edit Transaction"
            loadTransactionData(transactionId)
        } else {
            debitAccount = intent.getStringExtra("debit_account")!!
            title = "Add New Expense - $debitAccount"
        }

        trackingHelper = AnalyticsLogger(this)

        findViewById<TextView>(R.id.account).setOnClickListener {
            showAccountBottomSheet()
        }



        val progressBar = findViewById<ProgressBar>(R.id.progressBar)
        val addCustomerLayout = findViewById<LinearLayout>(R.id.add_customer_layout)

        // The window's root view, used only to hide the keyboard on submit.
        val rootView = findViewById<View>(android.R.id.content).rootView

        findViewById<ImageView>(R.id.take_photo).setOnClickListener {
            trackingHelper.logUserActivity("take_photo")
            // imageCount is capped at maxImages; the next photo gets index imageCount + 1.
            if (imageCount < maxImages) {
                // Permission granted, proceed with using the camera
                if (hasCameraAndStoragePermission()) {
                    takePicture(imageCount + 1)
                } else {
                    // Permission is not granted, request it
                    requestPermissions()
                }
            } else {
                Toast.makeText(applicationContext, "Only $maxImages allowed. Remove first", Toast.LENGTH_SHORT).show()
            }
        }




        // One DAO serves both the expense repository and the image repository that is created for
        // each image on save.
        val accountingDao = AccountingDatabase.getDatabase(baseContext).accountingDao()
        val expenseRepository = ExpenseRepository(accountingDao)

        setupDatePicker()

        // To show back button in action bar
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        amountEditText.let { paymentAmountEditText ->
            setDrawableClickListener(paymentAmountEditText) {
                // The dialog opens with the field's current text as its starting value.
                val newFragment = CalculatorDialog()
                newFragment.setViewId("CalculatorInputView")
                newFragment.setStartValue(paymentAmountEditText.text.toString())
                newFragment.show(this@AddExpenseActivity)
            }
        }

        // Registered last, once every view and repository it needs exists.
        saveExpenseButton.setOnClickListener(ExpenseSubmitListener(this, amountEditText,
            rootView, progressBar, addCustomerLayout, expenseRepository, debitAccountId, accountingDao,
            saveExpenseButton, transactionSuccessLayout))
    }


}
