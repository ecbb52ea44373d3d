/*
 * Screen for entering a purchase from one vendor, optionally with a matching cash payment and
 * attached photos. onCreate either loads an existing transaction by id or takes the vendor name
 * and id from the intent, and then wires up the calculator, the payment switch, the camera and the
 * save button. Saving runs in a coroutine that writes the purchase, its images and the optional
 * payment through the repositories, shows a success panel and closes after a configured delay. The
 * dataChanged flag, set on success, makes finish report a DATA_CHANGED result to the caller.
 */
package com.velrotix.accounting.purchase.vendorpurchase

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Switch
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import calculator.input.dialog.CalculatorDialog
import com.velrotix.accounting.AbstractTransactionActivity
import com.velrotix.accounting.R
import com.velrotix.accounting.database.AccountingDatabase
import com.velrotix.accounting.database.PurchaseRepository
import com.velrotix.accounting.database.TransactionImageRepository
import com.velrotix.accounting.util.AmountFormatter
import com.velrotix.accounting.util.AnalyticsLogger
import com.velrotix.accounting.util.DataChangeEvent
import kotlinx.coroutines.launch
import java.util.Timer
import java.util.TimerTask

class AddPurchaseActivity : AbstractTransactionActivity() {

    private lateinit var trackingHelper: AnalyticsLogger
    /**
     * Set only after a successful save; finish reads it to decide whether to return a result.
     */
    var dataChanged = false
    /**
     * Zero means a new purchase. A non-zero value comes from the transaction_id extra and is
     * passed to addPurchase.
     */
    private var transactionId: Long = 0

    /**
     * Attaches the DATA_CHANGED extra with RESULT_OK before the base finish, so the launching
     * activity receives it with the result.
     */
    override fun finish() {
        if (dataChanged) {
            val returnIntent = Intent()
            returnIntent.putExtra(DataChangeEvent.DATA_CHANGED.name, true)
            setResult(RESULT_OK, returnIntent)
        }
        super.finish()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left)
        setContentView(R.layout.activity_add_purchase)
        getWindow().setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        val success = findViewById<LinearLayout>(R.id.transaction_success_layout)
        val addExpenseButton = findViewById<Button>(R.id.add_expense_button)
        val amountEditText = findViewById<EditText>(R.id.amount)
        val remarkEditText = findViewById<EditText>(R.id.remark)
        val progressBar = findViewById<ProgressBar>(R.id.progressBar)
        val middleLayout = findViewById<LinearLayout>(R.id.add_customer_layout)
        val rootView = findViewById<View>(android.R.id.content).rootView
        val switchButton = findViewById<Switch>(R.id.switch1)
        val paymentMessageLayout = findViewById<LinearLayout>(R.id.payment_message_layout)

        // A missing extra yields 0, which is treated the same as starting a new purchase.
        transactionId = intent.getLongExtra("transaction_id", 0)
        if (transactionId != 0L) {
            loadTransactionData(transactionId)
        } else {
            val vendorName = intent.getStringExtra("vendor_name")
            val vendorId = intent.getStringExtra("vendor_id")
            contactName = vendorName
            contactId = vendorId
            title = "New Purchase from " + contactName
        }

        trackingHelper = AnalyticsLogger(this)
        val accountingDatabase = AccountingDatabase.getDatabase(baseContext)
        val accountingDao = accountingDatabase.accountingDao()
        val repository = PurchaseRepository(accountingDao)
        setupDatePicker()

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // Tapping the amount field's drawable opens a calculator dialog seeded with the field's
        // current text.
        setDrawableClickListener(amountEditText) {
            val dialogFragment = CalculatorDialog()
            dialogFragment.setViewId("CalculatorInputView")
            dialogFragment.setStartValue(amountEditText.text.toString())
            dialogFragment.show(this)
        }
        // The switch also decides, at save time, whether a cash payment is recorded along with the
        // purchase.
        switchButton.setOnCheckedChangeListener { _, isChecked ->
            paymentMessageLayout.visibility = if (isChecked) View.VISIBLE else View.GONE
        }

        addExpenseButton.setOnClickListener {

            // Empty or non-numeric text becomes null here, and isValid must reject that case
            // because the code below uses amount!!.
            val amount = amountEditText.text.toString().toDoubleOrNull()
            val remarkText = remarkEditText.text.toString()

            if (AmountFormatter.isValid(amount)) {
                // Amounts are stored in hundredths. For example, 12.5 becomes 1250, rounded to
                // the nearest hundredth.
                trackingHelper.logTransactionAdded(
                    "add_purchase", (amount!! * 100).toLong()
                )
                // The form is hidden and the progress bar shown while the save runs.
                hideKeyboard(rootView)
                progressBar.visibility = View.VISIBLE
                middleLayout.visibility = View.GONE

                lifecycleScope.launch {
                    try {
                        // Rounding instead of truncating matters here: 19.99 * 100 is
                        // 1998.9999999999998 in floating point, and Math.round turns it into 1999.
                        val exactAmount = Math.round(amount * 100)

                        // Passes transactionId (0 for a new purchase) and the parsed vendor id. A
                        // null or non-numeric contactId throws and lands in the catch below. The
                        // returned id links the images and the notification.
                        val id = repository.addPurchase(
                            transactionId, exactAmount.toLong(),
                            transactionDate, "NA", remarkText.trim(),
                            "Purchase from $contactName",  contactId!!.toLong()
                        )

                        // Each attached image name is recorded against the purchase id, and the
                        // file is then saved under the new image id.
                        for (name in imageNames) {
                            val imageRepo = TransactionImageRepository(accountingDao)
                            val imageId = imageRepo.addTransactionImage(id, name)
                            AmountFormatter.saveImage(name, imageId, applicationContext)
                        }
                        AmountFormatter.notifyTransaction(id, applicationContext)
                        if(switchButton.isChecked){
                            // A new payment row (id 0), so an edit never overwrites the purchase.
                            val cashId = repository.addVendorCashPayment(
                                0L, exactAmount.toLong(),
                                transactionDate,
                            "Purchase from $contactName",
                                remark = remarkText.trim(), contactId = contactId!!.toLong()
                            )
                            AmountFormatter.notifyTransaction(cashId, applicationContext)
                        }

                        // Replacing the button with the success panel stops a second save from
                        // this screen. dataChanged is set so the result is returned even if the
                        // user leaves before the timer fires.
                        addExpenseButton.visibility = View.GONE
                        success.visibility = View.VISIBLE
                        dataChanged = true
                        // The TimerTask runs on the Timer's own thread after the configured delay.
                        // It sets the result and calls finish, which attaches the same extra again
                        // because dataChanged is now true.
                        Timer().schedule(object : TimerTask() {
                            override fun run() {
                                val returnIntent = Intent()
                                returnIntent.putExtra(DataChangeEvent.DATA_CHANGED.name, true)
                                setResult(RESULT_OK, returnIntent)
                                finish()
                            }
                        }, resources.getInteger(R.integer.success_message_delay).toLong())
                    } catch (e: Exception) {
                        // Any failure in the repository calls or in parsing the id restores the
                        // form and shows a toast. The success panel stays hidden.
                        e.printStackTrace()
                        middleLayout.visibility = View.VISIBLE
                        Toast.makeText(
                            applicationContext,
                            "Error adding expense account. Please check the details",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
                // launch returns as soon as the coroutine first suspends, so this line can run
                // while the save is still in progress.
                progressBar.visibility = View.GONE
            } else {
                Toast.makeText(
                    applicationContext,
                    "Please enter correct details",
                    Toast.LENGTH_SHORT
                ).show()
            }
        }

        val showCamera = findViewById<ImageView>(R.id.take_photo)

        showCamera.setOnClickListener {
            // Take another photo unless the image limit is reached
            if (imageCount < maxImages) {
                // Without camera and storage permission, this tap only requests them and takes no
                // photo.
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
}
