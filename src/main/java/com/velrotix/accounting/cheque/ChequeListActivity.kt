/*
 * Shows a paged list of cheques with a total and a search box, loading pages from ChequeRepository
 * in lifecycleScope coroutines. loadData fetches one page from a start index, hands it to
 * ChequesAdapter, refreshes the total and the empty-list message, and updates the loading and
 * moreAvailable flags. onResume reloads from index 0, and the scroll listener asks for the next
 * page at the bottom of the list, guarded by those two flags. Search text changes send repository
 * matches to the same adapter.
 */
package com.velrotix.accounting.cheque

import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velrotix.accounting.R
import com.velrotix.accounting.ViewIds
import com.velrotix.accounting.database.AccountingDatabase
import com.velrotix.accounting.database.ChequeRepository
import kotlinx.coroutines.launch

class ChequeListActivity : AppCompatActivity() {
    val logTag = ChequeListActivity::class.java.toString()
    private lateinit var chequeListAdapter: ChequesAdapter
    private lateinit var repo: ChequeRepository
    /**
     * Set true by the scroll listener before a page load and cleared when that load ends, so one
     * bottom-of-list reach starts one load.
     */
    var loading = false
    /**
     * False once a page comes back shorter than the page size, which stops further scroll loads.
     */
    var moreAvailable = true

    /**
     * Visibility follows only the page just fetched, not the adapter's whole content.
     */
    private fun updateNoDataView(visible: Boolean) {
        val noDataLayout = findViewById<LinearLayout>(R.id.no_data_layout)
        val message = findViewById<TextView>(R.id.no_data_message)
        message.text = "No cheque payment."
        noDataLayout.visibility = if (visible) View.VISIBLE else View.GONE
    }

    private fun loadData(recordIndex: Int) {
        // The dialog is not cancelable and stays up until the coroutine below dismisses it, which
        // blocks touches during the load.
        val loadingDialog = showProgressDialog()
        val chequeTotal = findViewById<TextView>(R.id.cheque_amount)
        lifecycleScope.launch {
            // Page size comes from a resource, so the same number sets the query limit and the
            // end-of-data check.
            val limit = resources.getInteger(R.integer.items_per_page)
            val newRecords = repo.getChequesPage(recordIndex, limit)
            if (newRecords.isEmpty()) {
                updateNoDataView(true)
            } else {
                updateNoDataView(false)
            }
            val amountTotal = repo.getChequeTotal()
            // The total is divided by 100 and then negated, so a stored total of -250000 is shown
            // as 2500.
            chequeTotal.text = "${-1 * (amountTotal / 100)}"
            chequeListAdapter.addCheques(newRecords, recordIndex)
            loading = false
            // With a limit of 20, a full page of 20 keeps scroll loading on, while 7 rows turn it
            // off.
            moreAvailable = newRecords.size >= limit
            loadingDialog.dismiss()
        }
    }

    private fun showProgressDialog(): AlertDialog {
        val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val customAlertDialogView = inflater.inflate(R.layout.progress, null)
        //AlertDialog Builder with the view
        val builder = AlertDialog.Builder(this)
        builder.setCancelable(false)
        builder.setView(customAlertDialogView)
        val progressDialog = builder.create()
        progressDialog.show()
        return progressDialog
    }


    /**
     * Views and the repository are set up here, and the first page is loaded by onResume, which
     * runs after onCreate.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
        setContentView(R.layout.activity_cheque_list)
        val chequeDao = AccountingDatabase.getDatabase(applicationContext).accountingDao()
        repo = ChequeRepository(chequeDao)
        title = "Cheque list"
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        chequeListAdapter =
            ChequesAdapter()
        findViewById<RecyclerView>(ViewIds.cheque_list).adapter = chequeListAdapter
        findViewById<RecyclerView>(ViewIds.cheque_list).layoutManager =
            LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.cheque_list).addOnScrollListener(object :
            RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Loads only when the list can't scroll further down, the event came from a real
                // scroll (dy non-zero), more rows may exist and no load is running.
                if (!recyclerView.canScrollVertically(1) && dy != 0 && moreAvailable && !loading) {
                    loading = true
                    Log.d(logTag, "loading more from ${chequeListAdapter.itemCount}")
                    // The next page starts at the item count, e.g. 20 listed items gives index 20.
                    loadData(chequeListAdapter.itemCount)
                }
            }
        })
        findViewById<EditText>(R.id.search).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Each text change starts its own search coroutine, and each one passes its
                // results to the adapter when it finishes.
                lifecycleScope.launch {
                    val searchItems = repo.searchCheques(s.toString())
                    chequeListAdapter.addCheques(searchItems)
                }
            }
        })
    }

    /**
     * Reloading from index 0 on each resume refreshes the list and the total after returning from
     * another screen.
     */
    override fun onResume() {
        super.onResume()
        loadData(0)
    }
}
