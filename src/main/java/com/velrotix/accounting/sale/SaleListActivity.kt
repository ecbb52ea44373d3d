/*
 * Shows sale transactions in a paged RecyclerView. fetchPage loads one batch from the repository
 * in a coroutine and passes it to the adapter through a LiveData that the activity observes. A
 * scroll listener requests the next batch when the list reaches its bottom. The loading and
 * hasMorePages flags coordinate these, so a fetch starts only when none is running and the
 * previous batch was full. Adding a sale launches AddSaleActivity for a result; a reported change
 * reloads from the start and is kept in dataChanged, which finish passes back to this screen's own
 * caller.
 */
package com.velrotix.accounting.sale

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velrotix.accounting.R
import com.velrotix.accounting.ViewIds
import com.velrotix.accounting.database.AccountDao
import com.velrotix.accounting.database.AccountingDatabase
import com.velrotix.accounting.database.AccountingDbRepository
import com.velrotix.accounting.dto.TransactionWithContact
import com.velrotix.accounting.util.AnalyticsLogger
import com.velrotix.accounting.util.DataChangeEvent
import kotlinx.coroutines.launch

class SaleListActivity : AppCompatActivity() {
    private lateinit var accountingRepo: AccountingDbRepository
    private lateinit var saleListAdapter: SaleTransactionAdapter
    /**
     * Set true by the scroll listener and by fetchPage, and set back to false only when the
     * observer receives a batch.
     */
    private var loading = false;
    /**
     * Becomes false once a batch comes back short; with 20 items per page, a batch of 19 stops
     * further scroll fetches.
     */
    private var hasMorePages = true;
    /**
     * Once set by a child's change report, it stays true for the life of this activity.
     */
    private var dataChanged = false;
    private val logTag = SaleListActivity::class.java.toString()
    private lateinit var database: AccountingDatabase
    private lateinit var transactionDao: AccountDao
    /**
     * onActivityResult never compares against this code; it reacts to any OK result that carries
     * the extra.
     */
    private val addSaleRequestCode = 1;


    private fun showNoData(show: Boolean) {
        val noDataLayout = findViewById<LinearLayout>(R.id.no_data_layout)
        val textView = findViewById<TextView>(R.id.no_data_message)
        textView.text = "No sale transaction. Click below button to record sales"
        noDataLayout.visibility = if (show) View.VISIBLE else View.GONE
    }

    /**
     * page is 0 for a reload and the adapter's current transaction count for the next batch, and
     * the same value goes to both getSaleTransactions and addTransactions.
     */
    private fun fetchPage(page: Int) {

        // Each call gets a fresh LiveData holding just this batch; because LiveData delivers its
        // latest value to an observer that joins later, the result still arrives if the coroutine
        // sets it before observe runs.
        val result = MutableLiveData<List<TransactionWithContact>>()

        lifecycleScope.launch {
            loading = true;
            val transactions = accountingRepo.getSaleTransactions(page, resources.getInteger(R.integer.items_per_page))
            result.setValue(transactions)
        }

        result.observe(this) { transactions ->
            loading = false;

            // For example, with items_per_page at 20, a batch of 20 keeps paging on and a batch of
            // 19 ends it.
            hasMorePages = transactions.size >= resources.getInteger(R.integer.items_per_page)

            saleListAdapter.addTransactions(transactions, page);

            // The empty message appears only when this batch is empty and the adapter still holds
            // nothing after addTransactions.
            if (transactions.isEmpty() && saleListAdapter.getItems().isEmpty()) {
                showNoData(true)
            } else {
                showNoData(false)
            }

            // Posting defers the refresh to the RecyclerView's message queue instead of running it
            // inside the observer callback.
            findViewById<RecyclerView>(ViewIds.sale_list).post {
                saleListAdapter.notifyDataSetChanged();
            }
        }
    }

    private fun openAddSale() {
        try {
            val intent = Intent(applicationContext, AddSaleActivity::class.java)
            startActivityForResult(intent, addSaleRequestCode)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The result is always RESULT_OK; the change extra is added only when a child screen reported
     * a change during this visit.
     */
    override fun finish() {
        val intent = Intent()
        if (this.dataChanged)
            intent.putExtra(DataChangeEvent.DATA_CHANGED.name, true)

        setResult(Activity.RESULT_OK, intent)
        super.finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Both conditions must hold, and PayClickListener sets both when a sale is saved.
        if (resultCode == Activity.RESULT_OK && data != null) {
            // Reload the list if the returning screen reported a data change
            val dataChanged = data.getBooleanExtra(DataChangeEvent.DATA_CHANGED.name, false)
            if (dataChanged) {
                this.dataChanged = true
                // The reload restarts from 0, and the observer recomputes hasMorePages from the
                // new first batch.
                fetchPage(0)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        // Apply custom animation
        overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left)

        setContentView(R.layout.activiti_sale_list)
        title = "Daily Sale"

        AnalyticsLogger(this)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        saleListAdapter = SaleTransactionAdapter()

        val recyclerView = findViewById<RecyclerView>(ViewIds.sale_list)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = saleListAdapter


        database = AccountingDatabase.getDatabase(baseContext)
        transactionDao = database.accountingDao()

        this.accountingRepo = AccountingDbRepository(transactionDao);


        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // canScrollVertically(1) is false at the bottom of the list, and dy != 0 skips the
                // zero-delta onScrolled calls that RecyclerView makes after layout.
                if (!recyclerView.canScrollVertically(1) && dy != 0 && this@SaleListActivity.hasMorePages
                        && !this@SaleListActivity.loading) {

                    // Setting the flag here, before the coroutine does, stops later scroll events
                    // in the same gesture from starting a second fetch.
                    this@SaleListActivity.loading = true;

                    Log.d(logTag, "loading more from " + saleListAdapter.getTransactions().size);
                    fetchPage(saleListAdapter.getTransactions().size)
                }
            }
        })

        findViewById<Button>(R.id.add_sale_btn).setOnClickListener { openAddSale() }

        // The first load starts at 0, and later batches are then driven by scrolling.
        fetchPage(0)

    }
}
