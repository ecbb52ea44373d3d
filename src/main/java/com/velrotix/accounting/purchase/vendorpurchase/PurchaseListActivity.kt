/*
 * Shows one vendor's purchase and payment transactions in a paged list with the vendor's payable
 * balance, and offers actions to add a purchase or payment, delete the vendor, or request a PDF
 * report. onCreate reads the vendor name and id extras and wires the repository, adapter and
 * scroll listener. onResume and scrolling to the bottom call loadData, which fetches items and the
 * payable total in a coroutine. Child screens return a DATA_CHANGED extra, which triggers a reload
 * and sets a flag that finish passes back to the caller. The report action sums all vendor
 * transactions into a payload, posts it through ApiRepository and opens PdfViewer with the
 * returned base64 data.
 */
package com.velrotix.accounting.purchase.vendorpurchase

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.velrotix.accounting.R
import com.velrotix.accounting.database.AccountingDatabase
import com.velrotix.accounting.database.AccountingDbRepository
import com.velrotix.accounting.database.ChequeRepository
import com.velrotix.accounting.database.PurchaseRepository
import com.velrotix.accounting.rest.ApiRepository
import com.velrotix.accounting.entity.TransactionType
import com.velrotix.accounting.models.PdfReportType
import com.velrotix.accounting.models.PurchaseListItem
import com.velrotix.accounting.models.PurchasePdfData
import com.velrotix.accounting.models.PurchaseTransactionType
import com.velrotix.accounting.purchase.payment.AddPaymentActivity
import com.velrotix.accounting.report.PdfViewer
import com.velrotix.accounting.util.AmountFormatter
import com.velrotix.accounting.util.AnalyticsLogger
import com.velrotix.accounting.util.DataChangeEvent
import com.velrotix.accounting.util.DateFormatter
import com.velrotix.accounting.util.NetworkUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.sql.SQLException
import java.util.Date
import kotlinx.coroutines.launch

class PurchaseListActivity : AppCompatActivity() {

  var tag = PurchaseListActivity::class.java.toString()
  /**
   * Last payable total read from the repository. It is divided by 100 before display.
   */
  private var totalAmount: Long = 0
  private lateinit var vendorName: String
  private lateinit var vendorId: String
  private lateinit var repo: PurchaseRepository
  private lateinit var purchaseListAdapter: PurchaseListAdapter

  private lateinit var trackingHelper: AnalyticsLogger
  /**
   * Set false once a fetch returns fewer items than items_per_page, which stops further
   * scroll-triggered loads.
   */
  var hasMore = true
  /**
   * True while a fetch is in flight, so the scroll listener does not start overlapping loads.
   */
  var loading = false
  /**
   * Both child screens share this code, and onActivityResult does not check it.
   */
  private val requestCode = 1
  /**
   * Set when a child screen reports a change, so finish can forward that to this screen's caller.
   */
  private var dataChanged = false

  private fun showPayableAmount(amount: String) {
    val payableAmountTextView = findViewById<TextView>(R.id.payable_amount)
    payableAmountTextView.text = amount
  }

  private fun showNoData(show: Boolean) {
    val noData = findViewById<LinearLayout>(R.id.no_data_layout)
    val noDataMessage = findViewById<TextView>(R.id.no_data_message)
    noDataMessage.text = "No purchase transaction."
    noData.visibility = if (show) View.VISIBLE else View.GONE
  }

  /**
   * The first argument is 0 from onResume and onActivityResult, but the scroll listener passes the
   * adapter's current item count. The progress dialog is shown at once and dismissed only at the
   * end of the coroutine.
   */
  private fun loadData(page: Int) {
    val progressDialog = createProgressDialog()
    loading = true
    lifecycleScope.launch {
      val items = repo.getPurchases(vendorId.toLong(), page, resources.getInteger(R.integer.items_per_page))
      // The empty message appears only when this fetch is empty and the adapter also holds
      // nothing, so an empty later page keeps the existing list visible.
      if (items.isEmpty() && purchaseListAdapter.getItems().isEmpty()) {
        showNoData(true)
      } else {
        showNoData(false)
      }
      loading = false
      totalAmount = repo.getPayableTotal(vendorId.toLong())
      // Integer division drops the last two digits before the sign flips. For example, a total of
      // -250075 becomes -2500 and then 2500.
      showPayableAmount(AmountFormatter.format(-1 * (totalAmount / 100)))
      purchaseListAdapter.addItems(items, page)
      // With items_per_page of 20, a fetch of 20 leaves hasMore true and a fetch of 7 sets it
      // false.
      hasMore = items.size >= resources.getInteger(R.integer.items_per_page)
      // Posting the notify defers it to the RecyclerView's message queue, so it does not run
      // inside a scroll or layout pass.
      findViewById<RecyclerView>(R.id.recycler_view).post { purchaseListAdapter.notifyDataSetChanged() }
      progressDialog.dismiss()
    }
  }


  /**
   * deleteContact is given the vendor id. An SQLException gets its own message about deleting
   * transactions first, and any other exception is logged with a generic error toast.
   */
  private fun deleteUser() {
    lifecycleScope.launch {
      val db = AccountingDatabase.getDatabase(baseContext)
      val dao = db.accountingDao()
      val repo = AccountingDbRepository(dao)
      try {
        repo.deleteContact(vendorId.toLong())
        // finish runs before the toast. The toast uses applicationContext, so it still shows after
        // this screen closes.
        finish()
        Toast.makeText(
          applicationContext,
          "Vendor deleted successfully.",
          Toast.LENGTH_SHORT
        )
          .show()
      } catch (e: SQLException) {
        Toast.makeText(
          applicationContext,
          "Error. Make sure all transactions of this Vendor is " +
            "deleted.",
          Toast.LENGTH_SHORT
        )
          .show()
      } catch (e: Exception) {
        Log.d(tag, e.message)
        Toast.makeText(
          applicationContext,
          "Error deleting contact. Please check the details",
          Toast.LENGTH_SHORT
        )
          .show()
      }
    }
  }

  private fun readUserId(): String {
    val sharedPreference = getSharedPreferences(
      applicationContext.getString(R.string.token_shared_pref_name),
      Context.MODE_PRIVATE
    )
    // Returns a single space when no value is stored. That value is blank, so the report falls
    // back to the next source.
    return sharedPreference.getString(getString(R.string.user_id), " ")!!
  }

  private fun readStoreName(): String {
    val sharedPreference = getSharedPreferences(
      applicationContext.getString(R.string.token_shared_pref_name),
      Context.MODE_PRIVATE
    )
    return sharedPreference.getString(getString(R.string.store_name), " ")!!
  }

  /**
   * The dialog cannot be cancelled by the user and is already showing when returned, so every
   * caller must dismiss it on every path.
   */
  private fun createProgressDialog(): AlertDialog {
    val inflater = this.getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater
    val dialogView = inflater.inflate(R.layout.progress, null)
    val dialogBuilder = AlertDialog.Builder(this)
    dialogBuilder.setCancelable(false)
    dialogBuilder.setView(dialogView)
    val dialog = dialogBuilder.create()
    dialog.show()
    return dialog
  }

  /**
   * Passes the vendor name and id through as received. The result comes back to onActivityResult.
   */
  private fun openAddPurchase() {
    try {
      val intent = Intent(applicationContext, AddPurchaseActivity::class.java)
      intent.putExtra("vendor_name", vendorName)
      intent.putExtra("vendor_id", vendorId)
      startActivityForResult(intent, requestCode)
    } catch (e: Exception) {
      e.printStackTrace()
    }
  }

  private fun openAddPayment() {
    try {
      val intent = Intent(applicationContext, AddPaymentActivity::class.java)
      intent.putExtra("vendor_name", vendorName)
      intent.putExtra("vendor_id", vendorId)
      startActivityForResult(intent, requestCode)
    } catch (e: Exception) {
      e.printStackTrace()
    }
  }
  /**
   * A result is set only if a child reported a change. Otherwise the caller gets the platform
   * default result.
   */
  override fun finish() {
    if (dataChanged) {
      val intent = Intent()
      intent.putExtra(DataChangeEvent.DATA_CHANGED.name, true)
      setResult(RESULT_OK, intent)
    }
    super.finish()
  }

  /**
   * Any OK result carrying the DATA_CHANGED flag reloads from the start, whichever screen sent it.
   */
  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    if (
      resultCode == RESULT_OK &&
      data != null &&
      data.getBooleanExtra(DataChangeEvent.DATA_CHANGED.name, false)
    ) {
      dataChanged = true
      loadData(0)
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    this.overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
    setContentView(R.layout.activity_purchase_list)
    val db = AccountingDatabase.getDatabase(applicationContext)
    val dao = db.accountingDao()
    repo = PurchaseRepository(dao)
    ChequeRepository(dao)
    // Both extras are required, and the !! throws if either is missing. The vendor id must parse
    // as a Long, because later calls use toLong().
    vendorName = intent.getStringExtra("vendor_name")!!
    vendorId = intent.getStringExtra("vendor_id")!!
    title = "Purchase list $vendorName"
    // Hides the status bar for this window.
    window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
    trackingHelper = AnalyticsLogger(this)

    val purchaseButton = findViewById<Button>(R.id.purchase_btn)
    val paymentButton = findViewById<Button>(R.id.payment_btn)

    purchaseButton.setOnClickListener { openAddPurchase() }
    paymentButton.setOnClickListener { openAddPayment() }

    purchaseListAdapter = PurchaseListAdapter()
    val recyclerView = findViewById<RecyclerView>(R.id.recycler_view)
    recyclerView.adapter = purchaseListAdapter
    findViewById<RecyclerView>(R.id.recycler_view).addOnScrollListener(object : RecyclerView.OnScrollListener() {
      override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        // canScrollVertically(1) is false when the list is at its bottom edge. The dy check
        // ignores callbacks that carry no vertical movement.
        if (!recyclerView.canScrollVertically(1) && dy != 0) {
          if (hasMore && !loading) {
            // The flag is set here as well as in loadData, so further scroll events in the same
            // frame see it before the coroutine starts.
            loading = true
            Log.d(tag, "loading more from ${purchaseListAdapter.getItems().size}")
            loadData(purchaseListAdapter.getItems().size)
          }
        }
      }
    }
    )
  }

  override fun onCreateOptionsMenu(menu: Menu): Boolean {
    menuInflater.inflate(R.menu.vendor_delete_menu, menu)
    return true
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    when (item.itemId) {
      R.id.delete_button -> {
        // Only items already loaded into the adapter are checked.
        if (purchaseListAdapter.getItems().isEmpty()) {
          deleteUser()
        } else {
          Toast.makeText(applicationContext, "Please delete the transactions first.",
            Toast.LENGTH_SHORT)
            .show()
        }
        return true
      }
      R.id.action_report -> {
        // The dialog is created before the network check. The offline branch dismisses it, and the
        // online branch dismisses it in both subscribe callbacks.
        val progressDialog = createProgressDialog()
        return if (NetworkUtils.isNetworkAvailable(applicationContext)) {
          trackingHelper.logPdfDownload()
          lifecycleScope.launch {
            val db = AccountingDatabase.getDatabase(applicationContext)
            val dao = db.accountingDao()
            val purchaseRepo = PurchaseRepository(dao)
            val purchases = purchaseRepo.getVendorTransactions(vendorId.toLong())
            val purchaseList = ArrayList<PurchaseListItem>()
            var purchaseTotal = 0L
            var paidTotal = 0L
            // Starts at Long.MAX_VALUE so the first transaction's date replaces it. With no
            // transactions it stays at that value and is formatted as is.
            var fromDate = Long.MAX_VALUE
            purchases.forEach { item ->
              val amount = (item.amount / 100).toString()
              val type = if (item.type == TransactionType.Purchase) PurchaseTransactionType.Purchase
              else PurchaseTransactionType.Paid
              val purchaseDate = DateFormatter.formatDayLong(item.createdDate)
              val purchase = PurchaseListItem(vendorName, amount, purchaseDate, type)
              purchaseList.add(purchase)
              // Any type other than Purchase is counted as paid.
              if (item.type == TransactionType.Purchase) {
                purchaseTotal += item.amount
              } else {
                paidTotal += item.amount
              }
              if (item.createdDate < fromDate) {
                fromDate = item.createdDate
              }
            }
            val oldDue = purchaseRepo.getPayableTotal(vendorId.toLong())
            // The store name is used unless it is blank; otherwise the user id labels the report.
            val userName = if (readStoreName().isNotBlank()) readStoreName() else readUserId()
            val report = PdfReportType.PURCHASE_REPORT
            val frmDate = DateFormatter.formatDayLong(fromDate)
            val toDate = DateFormatter.formatDayLong(Date().time)
            // The fourth amount is oldDue minus (paidTotal minus purchaseTotal). For example,
            // oldDue 50000, purchases 80000 and payments 30000 give 50000 - (-50000) = 100000,
            // which is shown as 1000.
            val payload = PurchasePdfData(userName, "Purchase Report", vendorName,
              AmountFormatter.format(purchaseTotal / 100),
              AmountFormatter.format(paidTotal / 100),
              AmountFormatter.format((oldDue -(paidTotal - purchaseTotal)) / 100),
              AmountFormatter.format(oldDue / 100),
              frmDate, toDate, report, purchaseList)
            // The request runs on the io scheduler and the callbacks run on the main thread, so
            // dismissing the dialog and starting activities happen on the UI thread.
            ApiRepository
              .createPurchasePdf(payload)
              .subscribeOn(Schedulers.io())
              .unsubscribeOn(Schedulers.computation())
              .observeOn(AndroidSchedulers.mainThread())
              .subscribe({ response ->
                progressDialog.dismiss()
                Log.d("base_64_data", response.base64Data)
                val intent = Intent(applicationContext, PdfViewer::class.java)
                // NEW_TASK is needed because the viewer is started from applicationContext rather
                // than from this activity.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                intent.putExtra("base_64_data", response.base64Data)
                applicationContext.startActivity(intent)
              }, { error ->
                error.printStackTrace()
                progressDialog.dismiss()
                Toast.makeText(
                  applicationContext,
                  "Error connecting to ClearBook. Please check your internet.",
                  Toast.LENGTH_SHORT
                )
                  .show()
              })
          }
          true
        } else {
          progressDialog.dismiss()
          Toast.makeText(
            applicationContext,
            "Error!!. Make sure your device is connected to internet",
            Toast.LENGTH_SHORT
          )
            .show()
          true
        }
      }
    }
    return super.onContextItemSelected(item)
  }

  /**
   * Reloads from the start every time the screen comes to the foreground, including the first show
   * after onCreate and returns from child screens.
   */
  override fun onResume() {
    super.onResume()
    loadData(0)
  }

}
