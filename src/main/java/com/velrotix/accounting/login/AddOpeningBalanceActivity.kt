/*
 * Lets the user enter an opening balance and records it as a transaction; the field is prefilled
 * from a cents value passed in the launching intent. onCreate builds a TransactionRecorder over
 * the database DAO and hands it, the amount field and both layouts to BalanceClickListener. On a
 * click, the listener hides the keyboard and parses the text. It then launches a coroutine in the
 * activity's lifecycle scope that records the amount in cents and swaps the form for the success
 * layout. After the success_message_delay resource, a Timer runs NavigateHomeTask, which opens
 * NavigationDrawer in a cleared task.
 */
package com.velrotix.accounting.login

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.velrotix.accounting.NavigationDrawer
import com.velrotix.accounting.R
import com.velrotix.accounting.database.AccountingDatabase
import com.velrotix.accounting.database.TransactionRecorder
import com.velrotix.accounting.util.isValidAmount
import com.velrotix.accounting.util.onTransactionSaved
import java.math.BigDecimal
import java.util.Timer
import java.util.TimerTask
import kotlinx.coroutines.launch

class AddOpeningBalanceActivity : AppCompatActivity() {

    /**
     * Holds the cents value read from the intent extra, or 0 when the extra is absent.
     */
    private var openingBalance: Long = 0

    private class NavigateHomeTask(internal var addOpeningBalanceActivity: AddOpeningBalanceActivity) : TimerTask() {

        /**
         * Runs on the Timer's own thread, not on the main thread.
         */
        override fun run() {
            val backToHome = Intent(addOpeningBalanceActivity.applicationContext, NavigationDrawer::class.java)
            // NEW_TASK with CLEAR_TASK removes this activity and every other activity in the task,
            // so Back cannot return to the form.
            backToHome.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            addOpeningBalanceActivity.startActivity(backToHome)
        }
    }

    private class BalanceClickListener internal constructor(internal var activity: AddOpeningBalanceActivity, internal var editText: EditText, private val recorder: TransactionRecorder,
                                                            private val successLayout: LinearLayout, private val fullLayout: LinearLayout) : View.OnClickListener {

        override fun onClick(v: View) {

            val view = activity.currentFocus
            if (view != null) {
                val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
                imm?.hideSoftInputFromWindow(view.windowToken, 0)
            }
            val amountText = editText.text.toString()
            // toDoubleOrNull gives null for empty or non-numeric text.
            val debitValue = amountText.toDoubleOrNull()

            // Rejected input returns here with no message, so the form stays as it was.
            if (!debitValue.isValidAmount()) {
                return
            }

            // Math.round on the scaled double absorbs binary error: 0.29 times 100 is
            // 28.999999999999996, which rounds to 29 cents. The layouts change only after
            // recordOpeningBalance returns.
            activity.lifecycleScope.launch {
                // Amount is stored in cents
                val transactionId = recorder.recordOpeningBalance(
                    debitAmountCents = debitValue?.times(100)?.let { Math.round(it) },
                    notes = "Opening Balance",
                    description = "Opening Balance"
                )
                transactionId.onTransactionSaved(activity.applicationContext)
                successLayout.visibility = View.VISIBLE

                //Now move to home after few seconds
                fullLayout.visibility = View.GONE
                successLayout.visibility = View.VISIBLE

                // Each save makes a new Timer, and the delay is in milliseconds, taken from the
                // success_message_delay integer resource.
                Timer().schedule(NavigateHomeTask(activity), activity.getResources().getInteger(R.integer.success_message_delay).toLong())
            }

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_opening_balance)
        val db = AccountingDatabase.getDatabase(this)
        val accountingDao = db.accountingDao()
        val recorder = TransactionRecorder(accountingDao)
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN)

        val successLayout = findViewById<LinearLayout>(R.id.transaction_success_layout)
        val fullLayout = findViewById<LinearLayout>(R.id.add_store_name_layout)
        val saveButton = findViewById<Button>(R.id.add_vendor_button)

        val editText = findViewById<EditText>(R.id.opening_balance_amount)
        val actionBar = this.supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)


        editText.requestFocus()
        // setRawInputType asks the keyboard for digits and a decimal point without changing how
        // the text is displayed.
        editText.setRawInputType(InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL)
        val imgr = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Forces the keyboard open at start, since the amount field already has focus.
        imgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
        // For example, 1250 cents from the extra is shown as "12.5".
        openingBalance = intent.getLongExtra("opening_balance", 0L)

        // Prefill with the cents kept. Typing 25.5 is saved as 2550 cents.
        editText.setText(BigDecimal.valueOf(openingBalance, 2).stripTrailingZeros().toPlainString())
        saveButton.setOnClickListener(BalanceClickListener(this, editText, recorder, successLayout, fullLayout))

    }


}
