/*
 * Builds the screen for entering a new daily sale or editing an existing one. It reads an optional
 * transaction id from the launching intent, switches to edit mode when that id is non-zero, and
 * wires the account, date, photo and amount controls. Saving is handed to PayClickListener, which
 * reads this activity's transactionId and trackingHelper, so both are set in onCreate before the
 * pay button can fire. The amount field's drawable opens a calculator dialog.
 */
package com.velrotix.accounting.sale

import android.os.Bundle
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import calculator.input.dialog.CalculatorDialog
import com.velrotix.accounting.AbstractTransactionActivity
import com.velrotix.accounting.R
import com.velrotix.accounting.util.AnalyticsLogger

class AddSaleActivity : AbstractTransactionActivity() {

    /**
     * Lateinit and assigned in onCreate; PayClickListener reads it on every tap with a valid
     * amount.
     */
    internal lateinit var trackingHelper: AnalyticsLogger
    /**
     * 0 means a new sale; any other value is the id of the transaction being edited, and it is
     * passed as-is to recordSale.
     */
    internal var transactionId: Long = 0;

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Enable fullscreen mode
        window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        setContentView(R.layout.pay_mc_tab)

        val successLayout = findViewById<LinearLayout>(R.id.transaction_success_layout)

        title = "Add Daily Sales"

        // A missing extra yields the default 0, so a launch without it, as openAddSale in
        // SaleListActivity does, opens the add mode.
        this.transactionId = intent.getLongExtra("transaction_id", 0)

        if (transactionId != 0L) {
            title = "Edit Sales Transaction"
            loadTransactionData(transactionId)
        } else {
            title = "Add Daily Sales"
        }

        val progressBar = findViewById<ProgressBar>(R.id.progressBar);
        val payBtn = findViewById<Button>(R.id.pay_btn)
        val amount = findViewById<EditText>(R.id.amount)
        val remark = findViewById<TextView>(R.id.remark)
        val payLayout = findViewById<LinearLayout>(R.id.pay_layout)

        trackingHelper = AnalyticsLogger(this);


        findViewById<TextView>(R.id.account).setOnClickListener { showAccountBottomSheet() }

        setupDatePicker()

        // The listener receives the views it toggles: it hides payBtn and shows progressBar while
        // saving, then swaps payLayout for successLayout.
        payBtn.setOnClickListener(PayClickListener(
                this, amount, remark,
                payBtn, progressBar, payLayout, successLayout))

        val takePhoto = findViewById<ImageView>(R.id.take_photo)
        takePhoto.setOnClickListener {

            // imageLimit caps the number of photos, and the next photo is numbered imageCount +
            // 1.
            if (imageCount < imageLimit) {
                if (hasCameraAndStoragePermission()) {
                    takePicture(imageCount + 1);
                } else {
                    requestPermissions()
                }
            } else {
                Toast.makeText(applicationContext, "Only " + imageLimit + " allowed. Remove first", Toast.LENGTH_SHORT)
                        .show()
            }
        }

        setDrawableClickListener(amount) {
            val dialog = CalculatorDialog()
            dialog.setViewId("CalculatorInputView")
            // The dialog starts from the field's current text, so an amount already typed can be
            // adjusted rather than re-entered.
            dialog.setStartValue(amount.text.toString())
            dialog.show(this)
        }
    }
}
