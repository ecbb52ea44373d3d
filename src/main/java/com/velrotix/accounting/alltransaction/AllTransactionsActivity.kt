/*
 * Shows all transactions in pages. onCreate sets up the adapter and a scroll listener, and
 * loadData fetches a page from SummaryRepository in a lifecycle coroutine and hands it to the
 * adapter. Scrolling to the bottom requests the next page, guarded by the loading and hasMore
 * flags, with the adapter's row count as the offset. When a launched activity reports a data
 * change, the list reloads from offset 0, and finish passes the change back to this activity's
 * caller.
 */
package com.velrotix.accounting.alltransaction

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velrotix.accounting.R
import com.velrotix.accounting.database.AccountingDatabase
import com.velrotix.accounting.database.SummaryRepository
import com.velrotix.accounting.util.DataChangeEvent
import kotlinx.coroutines.launch

class AllTransactionsActivity: AppCompatActivity() {
    private val logTag: String = AllTransactionsActivity::class.java.toString()
    /**
     * hasMore turns false once a page comes back short. loading stays true from a scroll-triggered
     * request until its coroutine ends, so only one scroll request is in flight at a time.
     */
    var hasMore: Boolean = true
    var loading: Boolean = false
    /**
     * Set once a launched activity reports a change; finish then sets RESULT_OK with the
     * DATA_CHANGED extra.
     */
    private var dataChanged = false
    private lateinit var dashBoardDb : SummaryRepository
    private lateinit var allTransactionAdapter: AllTransactionAdapter

    override fun finish() {
        if(dataChanged) {
            val intent = Intent()
            intent.putExtra(DataChangeEvent.DATA_CHANGED.name, true)
            setResult(Activity.RESULT_OK, intent)
        }
        super.finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if(resultCode == Activity.RESULT_OK && data != null) {
            if(data.getBooleanExtra(DataChangeEvent.DATA_CHANGED.name, false)) {
                dataChanged= true
                // Offset 0 resets the adapter's map, so after the reload only the first page is
                // held until scrolling fetches more.
                loadData(0)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
        setContentView(R.layout.activity_all_transactions)

        dashBoardDb = SummaryRepository(AccountingDatabase.getDatabase(applicationContext).accountingDao())

        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        );
        setTitle("All Transactions")
        allTransactionAdapter = AllTransactionAdapter()
        findViewById<RecyclerView>(R.id.all_transaction_list).layoutManager =
            LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.all_transaction_list).adapter = allTransactionAdapter
        findViewById<RecyclerView>(R.id.all_transaction_list).addOnScrollListener(object :
            RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, deltaX: Int, deltaY: Int) {
                // canScrollVertically(1) is false at the bottom of the list, and deltaY != 0
                // ignores callbacks with no vertical movement, such as those that follow a layout
                // pass.
                if (!recyclerView.canScrollVertically(1) && deltaY != 0) {
                    if (hasMore && !loading) {
                        loading = true
                        // The offset is the count of rows held, for example 20 after one full page
                        // of 20, so the next query continues after them.
                        loadData(allTransactionAdapter.transactions.size)
                    }
                }
            }
        })
        loadData(0)
    }

    private fun loadData(offset: Int) {
        Log.d(logTag, "loading more from $offset")
        val loadingIndicator = findViewById<ProgressBar>(R.id.progressBar)
        loadingIndicator.visibility =
            View.VISIBLE
        val noTransactionsLayout = findViewById<LinearLayout>(R.id.no_transactions_layout)
        lifecycleScope.launch {
            val data = dashBoardDb.getRecentTransactions(
                offset,
                resources.getInteger(R.integer.items_per_page)
            )
            // A full page means more rows may follow, while a short page ends paging; for example,
            // 13 rows with a page size of 20 sets hasMore to false.
            hasMore =
                data.size >= resources.getInteger(R.integer.items_per_page)
            allTransactionAdapter.updateData(data, offset)
            if (allTransactionAdapter.transactions.isEmpty()) {
                noTransactionsLayout.visibility =
                    View.VISIBLE
            } else noTransactionsLayout.visibility = View.GONE
            // Posting runs the refresh on a later turn of the main thread's message queue instead
            // of inside the current call.
            findViewById<RecyclerView>(R.id.all_transaction_list).post(
                Runnable {
                    allTransactionAdapter.notifyDataSetChanged()
                })
            // Cleared only after the adapter has the new rows, so a scroll during the fetch does
            // not start a second request for the same offset.
            loading = false
            loadingIndicator.visibility = View.GONE
        }
    }
}
