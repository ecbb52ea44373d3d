/*
 * Records money received from a staff member as a salary transaction. A nonzero "transaction_id"
 * extra makes onCreate load that transaction's data first, and the id is then passed unchanged to
 * the recorder; with no id, the contact comes from the "vendor_name" and "vendor_id" extras.
 * Tapping the button runs makeTransaction, which checks the amount and then does the rest inside a
 * lifecycle coroutine: it saves the amount in hundredths, stores each attached image and sends a
 * notification. After a delay it returns RESULT_OK with a data-changed flag. The contact, date and
 * image fields it uses come from AbstractTransactionActivity.
 */
package com.velrotix.accounting.staff.payment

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
import com.velrotix.accounting.database.SalaryTransactionRecorder
import com.velrotix.accounting.database.TransactionImageRepository
import com.velrotix.accounting.util.AmountFormatter
import com.velrotix.accounting.util.AnalyticsLogger
import com.velrotix.accounting.util.DataChangeEvent
import kotlinx.coroutines.launch
import java.util.Timer
import java.util.TimerTask

class ReceiveFromStaffActivity : AbstractTransactionActivity() {
    /**
     * 0 means no transaction was passed in; the missing extra falls back to this same 0.
     */
    private var transactionId: Long = 0
    private lateinit var trackingHelper: AnalyticsLogger

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set animation
        this.overridePendingTransition(
            R.anim.enter_from_right,
            R.anim.exit_to_left
        )
        setContentView(R.layout.pay_cash_tab)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        transactionId = intent
            .getLongExtra(
                "transaction_id",
                0
            )

        if (transactionId != 0L) {
            // contactName is read by loadTransactionData's coroutine, so the title is set once that
            // load has finished.
            loadTransactionData(transactionId).invokeOnCompletion {
                title = "Receive from  $contactName"
            }
        } else {
            // contactId must hold a numeric string, since makeTransaction turns it into a Long
            // with toLong.
            contactName = intent
                .getStringExtra("vendor_name")
            contactId = intent
                .getStringExtra("vendor_id")
            title = "Receive from $contactName"
        }

        val payBtn = findViewById<Button>(R.id.pay_btn)
        payBtn.text = "Receive"
        payBtn.setOnClickListener { makeTransaction() }
        trackingHelper = AnalyticsLogger(this@ReceiveFromStaffActivity)
        val takePhoto = findViewById<ImageView>(R.id.take_photo)
        takePhoto.setOnClickListener {
            // At most maxImages images are allowed; the next photo takes the 1-based slot
            // imageCount + 1.
            if (imageCount < maxImages) {
                if (hasCameraAndStoragePermission()) {
                    takePicture(imageCount + 1)
                } else {
                    requestPermissions()
                }
            } else {
                Toast.makeText(
                    applicationContext,
                    "Only $maxImages allowed. Remove first",
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    /**
     * The date picker is set up again on every resume, before the base class's onResume runs.
     */
    override fun onResume() {
        setupDatePicker()
        super.onResume()
    }

    /**
     * The progress bar is shown and the form hidden before the amount is checked. An amount that
     * is missing, not a number, zero or negative restores the form and records nothing. A valid
     * amount is saved in a coroutine, so the success layout appears only after the save and image
     * work is done.
     */
    private fun makeTransaction() {
        val amountInput = findViewById<EditText>(R.id.amount)
        val progressBar = findViewById<ProgressBar>(R.id.progressBar)
        val payBtn = findViewById<Button>(R.id.pay_btn)
        val payLayout = findViewById<LinearLayout>(R.id.pay_layout)
        progressBar.visibility = View.VISIBLE
        payLayout.visibility = View.GONE
        val successLayout = findViewById<LinearLayout>(R.id.transaction_success_layout)
        // Gives null for empty or non-numeric text; for example "10.257" gives 10.257 and "abc"
        // gives null.
        val amount = amountInput.text?.toString()?.toDoubleOrNull()
        val remarkInput = findViewById<EditText>(R.id.remark)
        val remark = remarkInput.text?.toString()
        if (amount != null && amount > 0) {
            val db = AccountingDatabase.getDatabase(applicationContext)
            val salaryTransactionRecorder = SalaryTransactionRecorder(db.accountingDao())
            lifecycleScope.launch{
                // The amount is rounded to hundredths, so 10.257 becomes 1025.7 and then 1026. The
                // returned id links the saved images and the notification to this transaction.
                // contactId!!.toLong() throws if contactId is null or not numeric.
                val transactionCreated: Long = salaryTransactionRecorder.recordSalaryPayment(
                    transactionId,
                    Math.round(amount * 100),
                    transactionDate,
                    remark,
                    "Received from $contactName",
                    contactId!!.toLong()
                )

                // Analytics gets the amount times 1000, cut to a Long, so 12.5 is logged as 12500.
                trackingHelper.logTransactionAdded("received_from_staff", (amount * 1000).toLong())

                // save all images
                for (imageTempPath in imageNames) {
                    // Each temporary image path is saved as a row linked to the new transaction.
                    // The row id that comes back is passed, together with the same path, to
                    // saveTransactionImage.
                    val imageRepository = TransactionImageRepository(db.accountingDao())
                    val transImageId =
                        imageRepository.addTransactionImage(transactionCreated, imageTempPath)
                    AmountFormatter.saveTransactionImage(
                        imageTempPath,
                        transImageId,
                        applicationContext
                    )
                }

                //send notification
                AmountFormatter.notifyTransactionSaved(transactionCreated, applicationContext)
                payBtn.visibility = View.GONE
                successLayout.visibility = View.VISIBLE
                // After success_message_delay milliseconds the caller gets RESULT_OK with
                // DATA_CHANGED set to true, and the activity closes. run() is called on the
                // Timer's own thread.
                Timer().schedule(object : TimerTask() {
                    override fun run() {
                        val result = Intent()
                        result.putExtra(
                            DataChangeEvent.DATA_CHANGED.name,
                            true
                        )
                        setResult(RESULT_OK, result)
                        finish()
                    }
                }, resources.getInteger(R.integer.success_message_delay).toLong())
            }
        } else {
            // Restore the form so the user can correct the amount
            progressBar.visibility = View.GONE
            payLayout.visibility = View.VISIBLE
            Toast.makeText(applicationContext, "Please enter correct details", Toast.LENGTH_SHORT).show()
        }
    }
}
