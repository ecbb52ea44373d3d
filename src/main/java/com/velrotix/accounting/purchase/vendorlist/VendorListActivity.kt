/*
 * Shows every vendor with its payable amount in a filterable RecyclerView, together with a total
 * payable figure, and opens AddVendorActivity to add more vendors. loadVendors fetches the list
 * from the repository in a lifecycle coroutine, then updates the empty-state layout and the total,
 * hands the list to VendorListAdapter and reapplies the current search text. It runs on each
 * onResume and after any result flagged as changed data. That flag is kept in dataChanged and
 * reported to the caller as RESULT_OK when the screen finishes.
 */
package com.velrotix.accounting.purchase.vendorlist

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
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.velrotix.accounting.R
import com.velrotix.accounting.ViewIds
import com.velrotix.accounting.database.AccountDao
import com.velrotix.accounting.database.AccountingDatabase
import com.velrotix.accounting.database.AccountingDbRepository
import com.velrotix.accounting.util.AmountFormatter
import com.velrotix.accounting.util.DataChangeEvent
import kotlinx.coroutines.launch

class VendorListActivity : AppCompatActivity() {
    private val addVendorRequestCode = 1
    private lateinit var vendorAdapter: VendorListAdapter
    private lateinit var repo: AccountingDbRepository
    /**
     * Set only in onActivityResult; once true it stays true until this activity finishes.
     */
    private var dataChanged: Boolean = false

    /**
     * The RESULT_OK with DATA_CHANGED is set only when a child screen reported a change. Otherwise
     * the caller gets the default result.
     */
    override fun finish() {
        if (this.dataChanged) {
            val intent = Intent()
            intent.putExtra(DataChangeEvent.DATA_CHANGED.name, true)
            setResult(RESULT_OK, intent);
        }
        super.finish()
    }

    private fun loadVendors() {
        val progressBar = findViewById<ProgressBar>(R.id.progressBar)
        val totalVendorAmountTv = findViewById<TextView>(R.id.total_payable)
        progressBar.visibility = View.VISIBLE
        val noDataLayout = findViewById<LinearLayout>(R.id.no_data_layout)
        val noDataMessage = findViewById<TextView>(R.id.no_data_message)
        noDataMessage.text = "No vendor added. Click below button to add a vendor"
        lifecycleScope.launch {
            val vendorList = repo.getVendorsWithPayable()
            // An empty list shows the no-data layout, and the adapter still receives the empty
            // list below.
            if (vendorList.isEmpty()) {
                noDataLayout.visibility = View.VISIBLE
            } else {
                noDataLayout.visibility = View.GONE
            }
            var totalPayable = 0.0
            for (vendor in vendorList) {
                totalPayable += vendor.amount
            }
            //Calculating total payable to vendor: the sum of amounts multiplied by -1 and divided by 100
            val finalTotalPayable: Double = if (totalPayable == 0.0) 0.0 else -1 * totalPayable / 100;
            // toLong truncates the fraction, so the 20.5 from the example above is shown as 20.
            val formattedTotalPayable = if (totalPayable == 0.0) 0L else finalTotalPayable.toLong()
            totalVendorAmountTv.text = if (totalPayable == 0.0) "0" else AmountFormatter.format(formattedTotalPayable)
            vendorAdapter.setVendors(vendorList)
            // The search box may still hold a filter from before the reload.
            vendorAdapter.filter(findViewById<EditText>(R.id.search).text.toString())

            progressBar.visibility = View.GONE
        }
    }

    private fun openAddVendor() {
        try {
            val intent = Intent(applicationContext, AddVendorActivity::class.java)
            startActivityForResult(intent, addVendorRequestCode)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only results that carry DATA_CHANGED set to true trigger a reload here; onResume reloads
        // in every case.
        if (resultCode == RESULT_OK && data != null) {
            var hasDataChanged: Boolean = data.getBooleanExtra(DataChangeEvent.DATA_CHANGED.name, false)
            if (hasDataChanged) {
                this.dataChanged = true
                loadVendors()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left)
        setContentView(R.layout.activity_vendor_list)
        val dao: AccountDao = AccountingDatabase.getDatabase(applicationContext).accountingDao()
        repo = AccountingDbRepository(dao)
        setTitle("Vendor list")
        //Removing the status bar(Network signal, battary, etc)
        window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN)

        findViewById<View>(R.id.add_vendor_btn).setOnClickListener {
            openAddVendor()
        }
        vendorAdapter = VendorListAdapter()
        val vendorListRv = findViewById<RecyclerView>(ViewIds.vendor_list)
        vendorListRv.adapter = vendorAdapter
        findViewById<EditText>(R.id.search).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // The adapter is filtered on each keystroke using the full current text of the search
            // box.
            override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {
               vendorAdapter.filter(sequence.toString())
            }

        })
    }

    /**
     * Reloading on each resume refreshes the list and total whenever the user comes back from
     * AddVendorActivity.
     */
    override fun onResume() {
        super.onResume()
        loadVendors()
    }

}
