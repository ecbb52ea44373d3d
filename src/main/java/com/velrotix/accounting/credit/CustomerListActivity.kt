/*
 * Shows the customer list with each customer's receivable amount, a coloured total and a search
 * box that filters the list as the user types. loadData fetches the customers in a lifecycle
 * coroutine, fills the adapter and reapplies the current search text. It runs on every onResume
 * and again when a child screen reports a change. A dataChanged flag, set from such a result, is
 * passed back to this activity's caller in finish so the caller can refresh too.
 */
package com.velrotix.accounting.credit

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.velrotix.accounting.R
import com.velrotix.accounting.ViewIds
import com.velrotix.accounting.database.AccountingDatabase
import com.velrotix.accounting.database.AccountingDbRepository
import com.velrotix.accounting.util.AmountFormatter
import com.velrotix.accounting.util.DataChangeEvent
import kotlinx.coroutines.launch

class CustomerListActivity : AppCompatActivity() {
    private lateinit var repository: AccountingDbRepository
    private lateinit var customerAdapter: ContactAdapter
    private val addCustomerRequestCode = 1
    /**
     * Becomes true once a child activity reports a change, and stays true until this screen
     * finishes.
     */
    private var dataChanged = false


    /**
     * Results are applied inside the coroutine, so the progress bar stays visible until the list
     * and total are set.
     */
    private fun loadData() {
        val progressBar: ProgressBar = findViewById(R.id.progressBar)
        val totalReceivable: TextView = findViewById(R.id.total_payable)

        progressBar.visibility = View.VISIBLE

        lifecycleScope.launch {
            val customerList = repository.getCustomersWithReceivable()
            val noDataLayout: LinearLayout = findViewById(R.id.no_data_layout)
            val noDataMessage: TextView = findViewById(R.id.no_data_message)
            noDataMessage.text = "No customer added. Click below button to add a customer"
            if (customerList.isEmpty()) {
                noDataLayout.visibility = View.VISIBLE
            } else {
                noDataLayout.visibility = View.GONE
            }

            var total = 0.0

            for (item in customerList) {
                // A null amount throws here and stops the coroutine before the list is shown.
                total += item.amount!!
            }

            val colorId: Int
            // A zero or positive total uses the receive colour and a negative one the pay colour.
            if (total >= 0) {
                colorId = R.color.receiveTextColor
            } else {
                colorId = R.color.payTextColor
            }

            totalReceivable.setTextColor(ContextCompat.getColor(applicationContext, colorId))
            // The sum is divided by 100 and truncated toward zero before formatting; for example a
            // total of -250 becomes -2.5 and then -2.
            totalReceivable.text = AmountFormatter.format((total / 100).toLong())

            customerAdapter.setItems(customerList)
            // The current search text is applied again so reloaded data still matches what the
            // user typed.
            customerAdapter.filter(findViewById<EditText>(R.id.search).text.toString())

            progressBar.visibility = View.GONE
        }


    }

    private fun startAddCustomerActivity() {
        try {
            val intent = Intent(applicationContext, AddCustomerActivity::class.java)
            startActivityForResult(intent, addCustomerRequestCode)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Only when something changed does the caller get RESULT_OK with the DATA_CHANGED flag, keyed
     * by the enum name that onActivityResult reads.
     */
    override fun finish() {
        if (dataChanged) {
            val data = Intent()
            data.putExtra(DataChangeEvent.DATA_CHANGED.name, true)
            setResult(RESULT_OK, data)
        }
        super.finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // The request code is not checked, so a change flag from any child activity triggers the
        // reload.
        if (resultCode == RESULT_OK && data != null
            && data.getBooleanExtra(DataChangeEvent.DATA_CHANGED.name, false)
        ) {

            dataChanged = true;

            loadData();
        }
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left)
        setContentView(R.layout.activity_customer_list)

        val contactDao = AccountingDatabase.getDatabase(applicationContext).accountingDao()
        repository = AccountingDbRepository(contactDao)
        title = "Customer list"

        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        val addCustomerButton: View = findViewById(R.id.add_customer_btn)

        addCustomerButton.setOnClickListener {
            startAddCustomerActivity()
        }

        // The adapter must exist before onResume runs loadData, since loadData uses the lateinit
        // field.
        customerAdapter = ContactAdapter()

        val vendorList: RecyclerView = findViewById(ViewIds.vendor_list)
        vendorList.adapter = customerAdapter


        val searchView = findViewById<EditText>(R.id.search)

        searchView.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {

                // Each keystroke filters the adapter with the full current text.
                customerAdapter.filter(text.toString())
            }
        })

    }

    override fun onResume() {
        super.onResume()
        // Reloading on every resume also refreshes the list after returning from the add screen.
        loadData()
    }
}
