/*
 * Records a new payment to a vendor, or edits an existing one. onCreate reads the "transaction_id"
 * extra. A nonzero id loads that transaction; zero sets up a new payment from the vendor extras,
 * with Payable as the debit account and Cash as the selected account. The pay button's
 * SavePaymentListener validates the amount and saves the payment through PurchaseRepository in
 * lifecycleScope. It then stores each attached image and, after a configured delay, returns
 * RESULT_OK and finishes. The listener reads the payment's state (contact, date, selected account,
 * image names) from the activity it is given.
 */
package com.velrotix.accounting.purchase.payment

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
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.velrotix.accounting.AbstractTransactionActivity
import com.velrotix.accounting.R
import com.velrotix.accounting.database.AccountDao
import com.velrotix.accounting.database.AccountingDatabase
import com.velrotix.accounting.database.PurchaseRepository
import com.velrotix.accounting.database.TransactionImageRepository
import com.velrotix.accounting.entity.AccountEnum
import com.velrotix.accounting.util.AmountFormatter
import com.velrotix.accounting.util.AnalyticsLogger
import com.velrotix.accounting.util.DataChangeEvent
import calculator.input.dialog.CalculatorDialog
import java.util.Timer
import java.util.TimerTask
import kotlinx.coroutines.launch

class AddPaymentActivity : AbstractTransactionActivity() {
    /**
     * Zero means a new payment. The value is passed unchanged to addVendorCashPayment, so an edit
     * sends the loaded transaction's id.
     */
    private var transactionId:Long=0
    /**
     * Assigned in onCreate; the listener reads it only when the pay button is clicked.
     */
    private lateinit var trackingHelper: AnalyticsLogger


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
        setContentView(R.layout.activity_add_payment)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        val successMessage = findViewById<LinearLayout>(R.id.transaction_success_layout);
        val payButton = findViewById<Button>(R.id.pay_btn)
        val amount = findViewById<EditText>(R.id.amount)
        val remark = findViewById<EditText>(R.id.remark)
         val addCustomerLayout = findViewById<LinearLayout>(R.id.add_customer_layout)
         val progressBar = findViewById<ProgressBar>(R.id.progressBar)
         val account =findViewById<TextView>(R.id.account)

        account.setOnClickListener { showAccountBottomSheet() }
        // Get a reference to the content view
        val contentView = findViewById<View>(android.R.id.content)
        // Passed to the listener so it can hide the keyboard before saving.
        val rootView = contentView.rootView

        // A missing extra defaults to 0, so the screen is treated as a new payment.
        transactionId =intent.getLongExtra("transaction_id",0)

        if(transactionId!=0L){
                // The title is set in invokeOnCompletion, so contactName is read only after the
                // job returned by loadTransactionData has completed.
                loadTransactionData(transactionId).invokeOnCompletion {
                    title = "Edit Payment to " + contactName
                }
        }else{
            debitAccountId = AccountEnum.Payable.id
            onAccountIdChanged(AccountEnum.Cash.id)
            // vendor_id is kept as a string; the listener converts it with toLong when saving.
            contactName=intent.getStringExtra("vendor_name")
            contactId=intent.getStringExtra("vendor_id")
            title="New Payment to " + contactName
        }
        trackingHelper = AnalyticsLogger(this)
        // The same dao backs the purchase repository and is handed to the listener, which builds
        // image repositories from it.
        val dao = AccountingDatabase.getDatabase(baseContext).accountingDao()
        val  purchaseRepository = PurchaseRepository(dao)

        setupDatePicker()

        // back button
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Handle click on the drawable
        setDrawableClickListener(amount) {
            // The calculator starts from whatever is already typed in the amount field.
            val calculator = CalculatorDialog()
            calculator.setViewId("CalculatorInputView")
            calculator.setStartValue(amount.text.toString())
            calculator.show(this)
        }

        // The listener gets the views it toggles and the repository. It reaches shared payment
        // state through the activity reference.
        payButton.setOnClickListener(
            SavePaymentListener(
                this, amount, remark, rootView,
                progressBar, addCustomerLayout, purchaseRepository, dao, payButton, successMessage
            )
        )

        val takePhotoImageView = findViewById<ImageView>(R.id.take_photo)
        takePhotoImageView.setOnClickListener(View.OnClickListener {
            // Attachments are capped at maxImages. takePicture gets the number of the next
            // image slot.
            if (imageCount <maxImages) {
                if (hasCameraAndStoragePermission()) {
                    // Slot numbers start at 1, so with no images attached the first photo is slot
                    // 1.
                    takePicture(imageCount+1)
                } else {
                    requestPermissions()
                }
            }else{
                // Adding more is blocked until an existing image is removed.
                Toast.makeText(applicationContext,"Only "+ maxImages +" allowed. Remove first", Toast.LENGTH_SHORT).show()
            }
        })

    }

    /**
     * A nested class rather than an inner one, so the activity is passed in explicitly. Kotlin
     * still lets it read the activity's private transactionId and trackingHelper.
     */
    class SavePaymentListener(
         private val activity: AddPaymentActivity,
        private val amount: EditText,
        private val remark: EditText,
        private val rootView:View,
         private val progressBar: ProgressBar,
        private val addCustomerLayout: LinearLayout,
        private val purchaseRepository: PurchaseRepository,
        private val accountDao: AccountDao,
        private val payButton: Button,
        private val successLayout: LinearLayout,
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            // toDoubleOrNull gives null for blank or non-numeric text. The amt!! below depends on
            // isValidAmount having rejected that case.
            val amt = amount.text.toString().toDoubleOrNull()
            val rem= remark.text.toString()
            if (AmountFormatter.isValidAmount(amt)) {
                // The amount is logged in hundredths, scaled by 100 and converted with toLong.
                activity.trackingHelper.logTransactionAdded("add_purchase_payment", (amt!! * 100).toLong())
                activity.hideKeyboard(rootView)
                progressBar.visibility = View.VISIBLE
                addCustomerLayout.visibility = View.GONE
                //If no account is selected use cash as default
                if(activity.selectedAccountId==0L) activity.selectedAccountId=AccountEnum.Cash.id
                    // onClick returns as soon as the coroutine is launched; saving, image storage
                    // and UI updates happen inside it.
                    activity.lifecycleScope.launch {
                        try {
                            // The amount is stored as a rounded count of hundredths. For example,
                            // 0.29 * 100 is 28.999999999999996, and Math.round turns it into 29.
                            // The returned paymentId links the images and is passed to
                            // onTransactionSaved.
                            val paymentId=purchaseRepository.addVendorCashPayment(
                                activity.transactionId,
                                Math.round(amt * 100),
                                activity.transactionDate,
                                "Cash Payment - "+activity.contactName,
                                activity.selectedAccountId,
                                rem.trim(),activity.contactId!!.toLong(),
                                )
                            //Add images
                            if(activity.imageNames.isNotEmpty()){
                                // Each image name becomes a row tied to paymentId. The id of that
                                // row is then passed to saveImage with the same name.
                                for (img in activity.imageNames){
                                    val imageId= TransactionImageRepository(accountDao).addTransactionImage(paymentId,img)
                                    AmountFormatter.saveImage(img, imageId, activity.applicationContext)
                                }
                            }
                            AmountFormatter.onTransactionSaved(paymentId, activity.applicationContext)
                            payButton.visibility = View.GONE
                            successLayout.visibility = View.VISIBLE
                            // The Timer delays the return by success_message_delay milliseconds so
                            // the success layout stays visible. Cancelling after the single run
                            // stops the Timer's thread.
                            val timer = Timer()
                            timer.schedule(object : TimerTask() {
                                override fun run() {
                                    val result = Intent()
                                    // The key is the enum constant's name, and the value true
                                    // tells the caller that data changed.
                                    result.putExtra(DataChangeEvent.DATA_CHANGED.name, true)
                                    activity.setResult(Activity.RESULT_OK, result)
                                    activity.finish()
                                    timer.cancel()
                                }
                            }, activity.resources.getInteger(R.integer.success_message_delay).toLong())

                        } catch (e:Exception) {
                            // Any exception inside the try lands here, including a null or
                            // non-numeric contactId. The form layout comes back, and the pay
                            // button stays visible because it is hidden only on success.
                            addCustomerLayout.visibility = View.VISIBLE
                            e.printStackTrace()
                            Toast.makeText(
                                activity.applicationContext,
                                "Error adding payment. Please check the details",
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }

                progressBar.visibility = View.GONE
            } else {
                // Covers amounts that isValidAmount rejects, including null from blank or
                // non-numeric text.
                Toast.makeText( activity.applicationContext,  "Please enter correct details", Toast.LENGTH_SHORT).show()
            }
        }

    }

}
