/*
 * Records a salary payment to a staff member, either a new one or an edit of the transaction named
 * by the transaction_id extra. onCreate wires the pay button, account picker, photo capture and
 * calculator input. makeTransaction reads the form and saves the payment and its images in a
 * coroutine. It then shows a success layout and finishes with a DATA_CHANGED result after a
 * configured delay.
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
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.velrotix.accounting.AbstractTransactionActivity
import com.velrotix.accounting.R
import com.velrotix.accounting.database.AccountingDatabase
import com.velrotix.accounting.database.SalaryTransactionRecorder
import com.velrotix.accounting.database.TransactionImageRepository
import com.velrotix.accounting.entity.AccountEnum
import com.velrotix.accounting.util.AmountFormatter
import com.velrotix.accounting.util.AnalyticsLogger
import com.velrotix.accounting.util.DataChangeEvent
import calculator.input.dialog.CalculatorDialog
import java.util.Timer
import java.util.TimerTask
import kotlinx.coroutines.launch

class AddStaffPaymentActivity : AbstractTransactionActivity() {

    private lateinit var trackingHelper: AnalyticsLogger
    /**
     * 0 means a new payment; any other value makes onCreate load that transaction, and the value
     * is passed to recordSalaryExpense.
     */
    private var transactionId: Long = 0L


    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left)
        this.setContentView(R.layout.pay_cash_tab)
        getWindow().setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        val payBtn = findViewById<Button>(R.id.pay_btn)
        trackingHelper = AnalyticsLogger(this)

        payBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {

                makeTransaction()
            }
        })

        // A missing extra also yields 0, so the screen then falls back to the vendor_name and
        // vendor_id extras.
        transactionId = intent.getLongExtra("transaction_id", 0L)

        if (transactionId != 0L) {
            // The title is set in invokeOnCompletion so it is only built after the loading job has
            // finished.
            loadTransactionData(transactionId).invokeOnCompletion { setTitle("Pay " + contactName) }
        } else {
            contactName = intent.getStringExtra("vendor_name")
            contactId = intent.getStringExtra("vendor_id")
            setTitle("Pay " + contactName)
        }
        val addPhotoIcon = findViewById<ImageView>(R.id.take_photo)
        val account = findViewById<TextView>(R.id.account)

        account.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                showAccountBottomSheet()
            }
        })


        addPhotoIcon.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // imageCount must stay below maxImages. The next photo is numbered
                // imageCount + 1, so the first photo is 1.
                if (imageCount < maxImages) {
                    if (hasCameraAndStoragePermission()) takePicture(imageCount + 1) else requestPermissions()
                } else Toast.makeText(
                    applicationContext,
                    "Only " + maxImages + " allowed. Remove first",
                    Toast.LENGTH_SHORT
                ).show()
            }
        })
        val editText = findViewById<EditText>(R.id.amount)

        // Tapping the amount field's drawable opens a calculator dialog that starts from the
        // current text.
        setDrawableClickListener(editText) {
            val calcDialog = CalculatorDialog()
            calcDialog.setViewId("CalculatorInputView")

            calcDialog.setStartValue(editText.text.toString());
            calcDialog.show(this)

        }

    }

    override fun onResume() {
        // The date picker is set up again on every resume, before the superclass call.
        setupDatePicker()
        super.onResume()
    }

    private fun makeTransaction() {
        val paymentAmount = findViewById<EditText>(R.id.amount)
        val progress = findViewById<ProgressBar>(R.id.progressBar)
        val payBtn = findViewById<Button>(R.id.pay_btn)
        val payLayout = findViewById<LinearLayout>(R.id.pay_layout)
        val commentText = findViewById<EditText>(R.id.remark)
        val remark = commentText.text?.toString()

        // The form is hidden up front and only restored in the invalid-amount branch; on success
        // it stays hidden.
        progress.visibility = View.VISIBLE
        payLayout.visibility = View.GONE

        val successLayout = findViewById<LinearLayout>(R.id.transaction_success_layout)
        // A blank or non-numeric entry gives null here, which is then passed to isValidAmount.
        val amount = paymentAmount.text?.toString()?.toDoubleOrNull()
        val database = AccountingDatabase.getDatabase(applicationContext)
        val salaryRecorder = SalaryTransactionRecorder(database.accountingDao())

        // With no account chosen (0), the payment is charged to the Cash account.
        if (selectedAccountId == 0L) {
            selectedAccountId = AccountEnum.Cash.id
        }

        if (AmountFormatter.isValidAmount(amount)) {


            // The save runs in lifecycleScope, so it is cancelled if the activity is destroyed
            // first. The success UI is touched only after recordSalaryExpense returns.
            lifecycleScope.launch {
                // Amounts are stored in hundredths, so 12.5 becomes 1250, rounded to the nearest
                // hundredth. contactId must hold a numeric string, or toLong throws inside the
                // coroutine.
                val transactionRecordId = salaryRecorder.recordSalaryExpense(
                    transactionId,
                    Math.round(amount!! * 100),
                    transactionDate,
                    "Paid to $contactName",
                    selectedAccountId,
                    remark,
                    contactId!!.toLong()
                )

                // The logged value truncates while the stored one rounds: 0.29 times 100 is
                // 28.999999999999996 in a double, so 29 is stored and 28 logged.
                trackingHelper.logTransactionAdded("staff_salary", (amount * 100).toLong())

                // Each captured image name is linked to the returned record id, with one insert
                // per image.
                imageNames.forEach { image ->
                    val imageId = TransactionImageRepository(
                        database.accountingDao()
                    ).addTransactionImage(
                        transactionRecordId,
                        image
                    )
                    AmountFormatter.logImageAdded(image, imageId, applicationContext)
                }

                AmountFormatter.logTransactionSaved(
                    transactionRecordId,
                    applicationContext
                )

                payBtn.visibility = View.GONE
                successLayout.visibility = View.VISIBLE

                // The Timer runs the task on its own background thread after the
                // success_message_delay integer resource elapses, then sets RESULT_OK with
                // DATA_CHANGED true and closes the screen.
                Timer().schedule(object : TimerTask() {
                    override fun run() {
                        val result = Intent()
                        result.putExtra(DataChangeEvent.DATA_CHANGED.name, true)
                        setResult(RESULT_OK, result)
                        finish()
                    }

                }, resources.getInteger(R.integer.success_message_delay).toLong());

            }


        } else {
            // Restore the form so the user can correct the amount
            progress.visibility = View.GONE
            payLayout.visibility = View.VISIBLE
            Toast.makeText(
                applicationContext,
                "Please enter correct details",
                Toast.LENGTH_SHORT
            ).show()
        }

        // Registers the photo click listener again with the same checks as in onCreate, replacing
        // the earlier one; this runs on every pay tap, whether the amount is valid or not.
        findViewById<ImageView>(R.id.take_photo).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (imageCount < maxImages) {
                    if (hasCameraAndStoragePermission()) takePicture(imageCount + 1) else requestPermissions()
                } else Toast.makeText(
                    applicationContext,
                    "Only " + maxImages + " allowed. Remove first",
                    Toast.LENGTH_SHORT
                ).show()
            }
        })
    }
}
