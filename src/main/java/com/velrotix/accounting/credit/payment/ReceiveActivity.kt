/*
 * Records money received from a customer, or edits an existing receipt when a transaction id
 * arrives in the intent. onCreate picks new or edit mode from that extra and wires the receive
 * button, account picker, photo capture and calculator dialog. makeTransaction checks the amount,
 * saves it in cents through the customer credit repository, attaches the captured images, then
 * shows a success panel and closes after a delay. Once a save succeeds, the dataChanged flag makes
 * finish return RESULT_OK with a data-changed extra.
 */
package com.velrotix.accounting.credit.payment

import android.content.Intent
import android.os.Bundle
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
import com.velrotix.accounting.database.AccountingDatabase
import com.velrotix.accounting.database.CustomerCreditRepository
import com.velrotix.accounting.database.TransactionImageRepository
import com.velrotix.accounting.entity.AccountEnum
import com.velrotix.accounting.util.AmountFormatter
import com.velrotix.accounting.util.AnalyticsLogger
import com.velrotix.accounting.util.DataChangeEvent
import java.util.Timer
import java.util.TimerTask
import kotlinx.coroutines.launch

class ReceiveActivity : AbstractTransactionActivity() {

    private lateinit var trackingHelper: AnalyticsLogger
    /**
     * 0 means a new receipt; any other value is the transaction being edited and is passed to the
     * repository on save.
     */
    private var transactionId: Long = 0L
    /**
     * Read by finish; once set true, every later finish reports RESULT_OK to the caller.
     */
    private var dataChanged: Boolean = false

    fun setDataChanged(changed: Boolean) {
        dataChanged = changed
    }

    override fun finish() {
        // When nothing was saved, no result is set here.
        if (dataChanged) {
            val resultIntent = Intent().apply {
                putExtra(DataChangeEvent.DATA_CHANGED.name, true)
            }
            setResult(RESULT_OK, resultIntent)
        }
        super.finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left)
        // set the view now
        setContentView(R.layout.pay_cash_tab)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        // A missing extra yields 0, which selects new-receipt mode.
        transactionId = intent.getLongExtra("transaction_id", 0L)
        if (transactionId != 0L) {
            // The title is set in the completion callback, so contactName is read only after the
            // load job has ended.
            loadTransactionData(transactionId).invokeOnCompletion {
                title = "Edit payment from $contactName"
            }
        } else {
            // In new mode the contact comes from extras; contactId must parse as a number, since
            // makeTransaction calls toLong on it with !!.
            contactName = intent.getStringExtra("customer_name")
            contactId = intent.getStringExtra("customer_id")
            title = "Receive from $contactName"
        }

        val receiveButton = findViewById<Button>(R.id.pay_btn)
        receiveButton.text = "Receive"
        receiveButton.setOnClickListener {
            makeTransaction()
        }
        findViewById<TextView>(R.id.account).setOnClickListener({
            showAccountBottomSheet()
        })
        trackingHelper = AnalyticsLogger(this)
        findViewById<ImageView>(R.id.take_photo).setOnClickListener {
            // Caps attachments at maxImages. The next photo is given index imageCount + 1,
            // so indices start at 1.
            if (imageCount < this.maxImages) {
                // Check if we have required permissions
                if (hasCameraAndStoragePermission()) {
                    takePicture(imageCount + 1)
                } else {
                    // Request permissions if not granted
                    requestPermissions()
                }
            } else {
                Toast.makeText(applicationContext,
                    "Only ${maxImages} allowed. Remove first"
                    , Toast.LENGTH_SHORT).show()
            }

        }
        val amountInput = findViewById<EditText>(R.id.amount)
        // Tapping the amount field's drawable opens the calculator, seeded with the text already
        // typed.
        setDrawableClickListener(amountInput) {
            val calculator = CalculatorDialog()
            calculator.setViewId("CalculatorInputView")
            calculator.setStartValue(amountInput.text.toString())
            calculator.show(this)
        }
    }
    override fun onResume() {
        // Runs on every resume, before the base class resumes.
        setupDatePicker()
        super.onResume()
    }

    private fun makeTransaction() {
        val amountInput = findViewById<EditText>(R.id.amount)
        val progressBar = findViewById<ProgressBar>(R.id.progressBar)
        val payButton = findViewById<Button>(R.id.pay_btn)
        val payLayout = findViewById<LinearLayout>(R.id.pay_layout)
        // Progress shows and the form hides before validation, so the invalid-amount branch must
        // restore both.
        progressBar.visibility = View.VISIBLE
        payLayout.visibility = View.GONE
        val transactionSuccessLayout = findViewById<LinearLayout>(R.id.transaction_success_layout)
        // Empty or non-numeric text gives null; the later amount!! depends on isValidAmount
        // rejecting that case.
        val amount = amountInput.text?.toString()?.toDoubleOrNull()
        val remark = findViewById<EditText>(R.id.remark).text?.toString()
        if (!AmountFormatter.isValidAmount(amount)) {
            // Restore the form so the user can correct the amount
            progressBar.visibility = View.GONE
            payLayout.visibility = View.VISIBLE
            Toast.makeText(applicationContext, "Enter valid amount", Toast.LENGTH_SHORT).show()
            return
        }
        val db = AccountingDatabase.getDatabase(applicationContext)
        val customerCreditRepository = CustomerCreditRepository(db.accountingDao())
        // default to the cash account when none is selected
        if (selectedAccountId == 0L) {
            selectedAccountId = AccountEnum.Cash.id
        }
        lifecycleScope.launch {
            // The amount is stored in cents with rounding, e.g. 10.50 becomes 1050; the id
            // returned here, not the field, is used for the images and the saved notice.
            val transactionId = customerCreditRepository.recordCustomerCreditReceived(
                transactionId, Math.round(amount!! * 100), transactionDate,remark, selectedAccountId, "Received from $contactName",
                contactId!!.toLong()
            )
            trackingHelper.logTransactionAdded("received_from_customer", (amount * 100).toLong())
            // Each captured image name is stored against the returned transaction id, then
            // reported with its URI.
            imageNames.forEach { name ->
                val uri =
                    TransactionImageRepository(db.accountingDao()).addTransactionImage(transactionId, name)
                AmountFormatter.notifyImageSaved(name, uri, applicationContext)
            }
            AmountFormatter.notifyTransactionSaved(transactionId, applicationContext)
            // now make UI effects
            payButton.visibility = View.GONE
            transactionSuccessLayout.visibility = View.VISIBLE
            setDataChanged(true)
            //close the activity
            Timer().schedule(object : TimerTask() {
                override fun run() {
                    val resultIntent = Intent().apply {
                        putExtra(DataChangeEvent.DATA_CHANGED.name, true)
                    }
                    setResult(RESULT_OK, resultIntent)
                    finish()
                }
            }, resources.getInteger(R.integer.success_message_delay).toLong())
        }
    }
}
