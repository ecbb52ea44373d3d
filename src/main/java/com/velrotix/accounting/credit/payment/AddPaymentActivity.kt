/*
 * This screen records a payment to a contact, or edits an existing one when a transaction id is
 * passed in. It uses state inherited from AbstractTransactionActivity, such as contactId,
 * contactName, transactionDate, imageNames and imageCount. onCreate reads the intent extras and
 * wires the pay, photo and calculator controls. makeTransaction validates the amount, saves it in
 * a coroutine and attaches any captured images. It then shows a success panel, and a timer closes
 * the screen with a DATA_CHANGED result for the calling activity.
 */
package com.velrotix.accounting.credit.payment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.velrotix.accounting.AbstractTransactionActivity
import com.velrotix.accounting.R
import com.velrotix.accounting.database.AccountingDatabase
import com.velrotix.accounting.database.CustomerCreditRepository
import com.velrotix.accounting.database.TransactionImageRepository
import com.velrotix.accounting.entity.AccountEnum
import com.velrotix.accounting.util.AmountFormatter
import com.velrotix.accounting.util.AnalyticsLogger
import com.velrotix.accounting.util.DataChangeEvent
import calculator.input.dialog.CalculatorDialog
import kotlinx.coroutines.launch
import java.util.Timer
import java.util.TimerTask

class AddPaymentActivity: AbstractTransactionActivity() {

    private var transactionId: Long = 0
    /**
     * This is set to true once a save succeeds. After that, finish() returns RESULT_OK with the
     * DATA_CHANGED extra.
     */
    private var dataChanged = false
    private lateinit var trackingHelper: AnalyticsLogger
    fun setDataChanged(changed: Boolean) {
        dataChanged = changed
    }

    override fun finish() {
        // Because the override sits in finish(), the result is reported on any path that calls
        // finish(), not only the timer-driven close.
        if (dataChanged) {
            val returnIntent = Intent()
            returnIntent.putExtra(DataChangeEvent.DATA_CHANGED.name, true)
            setResult(Activity.RESULT_OK, returnIntent)
        }
        super.finish()
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left)
        setContentView(R.layout.activity_give_credit)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        // The account is fixed to the receivable account on this screen.
        selectedAccountId = AccountEnum.Receivable.id
        selectedAccount = AccountEnum.Receivable.name
        // A non-zero transaction_id means edit mode. A value of 0, which is also the default when
        // the extra is absent, means a new payment for the contact passed in customer_name and
        // customer_id.
        transactionId = intent.getLongExtra("transaction_id", 0L)
        if (transactionId != 0L) {
            setTitle("Edit Payment")
            loadTransactionData(transactionId)
        } else {
            contactName = intent.getStringExtra("customer_name")
            title = "Pay "+contactName
            contactId = intent.getStringExtra("customer_id")
        }
        val makeTransactionButton = findViewById<Button>(R.id.pay_btn)
        // trackingHelper is lateinit. It is assigned before the pay button listener exists, so
        // makeTransaction can always log through it.
        trackingHelper = AnalyticsLogger(this)
        makeTransactionButton.setOnClickListener {
            makeTransaction()
        }
        val photoButton = findViewById<ImageView>(R.id.take_photo)
        photoButton.setOnClickListener {
            // imageCount is capped at maxImages; the next picture is numbered imageCount+1.
            if (imageCount < maxImages) {
                if (hasCameraAndStoragePermission()) {
                    takePicture(imageCount+1)
                } else {
                    requestPermissions()
                }
            } else {
                Toast.makeText(applicationContext, "Only $maxImages allowed. Remove first", Toast.LENGTH_SHORT).show()
            }
        }
        val editText = findViewById<EditText>(R.id.amount)
        // Tapping the field's drawable opens a calculator, seeded with whatever text the field
        // currently holds.
        setDrawableClickListener(editText) {
            val calculator = CalculatorDialog()
            calculator.setViewId("CalculatorInputView")
            calculator.setStartValue(editText.text.toString())
            calculator.show(this)
        }

    }

    override fun onResume() {
        // The date picker is set up again on every resume, not just once in onCreate.
        setupDatePicker()
        super.onResume()
    }
    private fun makeTransaction() {
        val amountEditText = findViewById<EditText>(R.id.amount)
        val progressBar = findViewById<ProgressBar>(R.id.progressBar)
        val button = findViewById<Button>(R.id.pay_btn)
        val buttonLayout = findViewById<LinearLayout>(R.id.pay_layout)
        val commentEditText = findViewById<EditText>(R.id.remark)
        val comment = commentEditText.text?.toString()
        // While saving, a spinner replaces the button row. The else branch below restores both if
        // the amount is rejected.
        progressBar.visibility = View.VISIBLE
        buttonLayout.visibility = View.GONE
        val transactionSuccessLayout = findViewById<LinearLayout>(R.id.transaction_success_layout)
        // Blank or unparseable text becomes null here instead of throwing.
        val amount = amountEditText.text?.toString()?.toDoubleOrNull()
        val accountingDatabase = AccountingDatabase.getDatabase(applicationContext)
        val customerCreditRepository = CustomerCreditRepository(accountingDatabase.accountingDao())
        if (AmountFormatter.isValidAmount(amount)) {
            // The save runs in lifecycleScope, so the coroutine is cancelled if the activity is
            // destroyed before it completes.
            lifecycleScope.launch {
                // The amount is stored in hundredths, so 12.5 becomes 1250, rounded to the nearest
                // hundredth. contactId must hold a number here.
                val updatedTransactionId = customerCreditRepository.addCustomerCredit(
                    transactionId,
                    Math.round(amount!! * 100),
                    transactionDate,
                    AccountEnum.Sale.id,
                    "Paid to $contactName",
                    comment,
                    contactId?.toLong()!!
                )
                // The logged value is amount*100 truncated with toLong, so 12.5 is logged as 1250.
                trackingHelper.logTransactionAdded("customer_credit", (amount * 100).toLong())
                // Each captured image name is stored against the id the save returned. Its file
                // reference is then recorded together with the new image id.
                if (imageNames.isNotEmpty()) {
                    imageNames.forEach { image ->
                        val transactionImageRepository =
                            TransactionImageRepository(accountingDatabase.accountingDao())
                        val imageId =
                            transactionImageRepository.addTransactionImage(updatedTransactionId, image)
                        AmountFormatter.saveImageReference(image, imageId, applicationContext)
                    }
                }
                AmountFormatter.notifyTransactionSaved(updatedTransactionId, applicationContext)
                // Hiding the button after a successful save stops a second tap from storing the
                // payment twice while the success message is showing.
                button.visibility = View.GONE
                // Setting this flag makes finish() also report the change, in case the screen is
                // closed before the timer fires.
                setDataChanged(true)
                transactionSuccessLayout.visibility = View.VISIBLE
                // After the delay given by success_message_delay, the task sets RESULT_OK with
                // DATA_CHANGED and closes the screen.
                Timer().schedule(
                    object : TimerTask() {
                        override fun run() {
                            val returnIntent = Intent()
                            returnIntent.putExtra(
                                DataChangeEvent.DATA_CHANGED.name,
                                true
                            ) //Just informing mother activity
                            setResult(Activity.RESULT_OK, returnIntent)
                            finish()
                        }
                    },
                    resources.getInteger(R.integer.success_message_delay).toLong()
                )
            }
            findViewById<ImageView>(R.id.take_photo).setOnClickListener {
                if (imageCount < maxImages) {
                    if (hasCameraAndStoragePermission()) {
                        takePicture(imageCount+1)
                    } else {
                        requestPermissions()
                    }
                } else {
                    Toast.makeText(applicationContext, "Only $maxImages allowed. Remove first", Toast.LENGTH_SHORT).show()
                }
            }
        } else {
            // Restore the form so the user can correct the amount
            progressBar.visibility = View.GONE
            buttonLayout.visibility = View.VISIBLE
            // Nothing is saved on this path, and the user stays on the form.
            Toast.makeText(applicationContext, "Enter valid amount", Toast.LENGTH_SHORT).show()
        }
    }

}
