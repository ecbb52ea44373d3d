/*
 * Shows one customer's credit transactions in a paged list with the running balance, and lets the
 * user record a payment or receipt, delete the customer, or request a PDF report. The
 * customer_name and customer_id intent extras must be present before anything else runs. onResume
 * loads from offset 0, and the scroll listener loads further rows at the current row count; the
 * loading and hasMore flags stop overlapping or pointless fetches. Child activities that report
 * DATA_CHANGED trigger a reload, and that flag is passed back to this activity's own caller when
 * it finishes.
 */
package com.velrotix.accounting.credit

import android.annotation.SuppressLint
import android.app.Activity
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
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.velrotix.accounting.R
import com.velrotix.accounting.rest.ApiRepository
import com.velrotix.accounting.credit.payment.AddPaymentActivity
import com.velrotix.accounting.credit.payment.ReceiveActivity
import com.velrotix.accounting.database.AccountingDatabase
import com.velrotix.accounting.database.AccountingDbRepository
import com.velrotix.accounting.database.CustomerCreditRepository
import com.velrotix.accounting.entity.AccountEnum
import com.velrotix.accounting.models.CreditListItem
import com.velrotix.accounting.models.CreditType
import com.velrotix.accounting.models.CustomerCreditPdfData
import com.velrotix.accounting.models.PdfReportType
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

class CustomerCreditListActivity : AppCompatActivity() {

    val tag = CustomerCreditListActivity::class.java.simpleName

    private lateinit var customerName : String
    private lateinit var customerId : String
    /**
     * Becomes true once any child activity reports a change and is never reset, so finish always
     * reports the change back.
     */
    private var dataChanged = false
    /**
     * Both child activities use this same code, and onActivityResult does not check it, so either
     * one's result is handled the same way.
     */
    private val requestCode = 1
    private lateinit var repo : CustomerCreditRepository
    /**
     * Set true before a fetch starts and false when its rows arrive; while true, the scroll
     * listener starts no further fetch.
     */
    private var loading = false
    /**
     * Turns false once a fetch returns fewer rows than items_per_page, which stops further
     * scroll-triggered loads.
     */
    private var hasMore = true
    private lateinit var creditListAdapter: CreditListAdapter
    private lateinit var trackingHelper: AnalyticsLogger

    fun isLoading(): Boolean {
        return loading
    }

    fun setLoading(loading: Boolean) {
        this.loading = loading
    }

    fun canLoadMore(): Boolean {
        return hasMore
    }

    fun setHasMore(hasMore : Boolean){
        this.hasMore = hasMore
    }

    /**
     * The message text is set on every call, even when the layout is being hidden.
     */
    private fun showNoData(show: Boolean){
        val no_data_layout = findViewById<LinearLayout>(R.id.no_data_layout)
        val no_data_message = findViewById<TextView>(R.id.no_data_message)
        no_data_message.text = "No credit transaction."
        no_data_layout.visibility = if(show) View.VISIBLE else View.GONE
    }

    /**
     * Without a change the result is left unset, so the caller gets Android's default cancelled
     * result and no data.
     */
    override fun finish() {
        if (dataChanged) {
            val intent = Intent()
            intent.putExtra(DataChangeEvent.DATA_CHANGED.name, true)
            setResult(Activity.RESULT_OK, intent)
        }
        super.finish()
    }

    /**
     * Any OK result carrying the DATA_CHANGED flag marks this screen changed and reloads the list
     * from offset 0.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (data.getBooleanExtra(DataChangeEvent.DATA_CHANGED.name, false)) {
                dataChanged = true
                loadData(0)

            }
        }
    }

    /**
     * No data is fetched here; the first load happens in onResume, which follows onCreate.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left)
        setContentView(R.layout.activity_credit_list)
        repo = CustomerCreditRepository(AccountingDatabase.getDatabase(applicationContext).accountingDao())
        // The !! makes a missing extra fail immediately with a NullPointerException, so callers
        // must supply both values as strings.
        customerName = intent.getStringExtra("customer_name")!!
        customerId = intent.getStringExtra("customer_id")!!
        title = "Credit list ${customerName}"
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        trackingHelper = AnalyticsLogger(this)

        val receive_btn = findViewById<Button>(R.id.receive_btn)
        val payment_btn = findViewById<Button>(R.id.payment_btn)
        receive_btn.setOnClickListener { openReceiveActivity() }
        payment_btn.setOnClickListener { openAddPaymentActivity() }

        creditListAdapter = CreditListAdapter()
        val recyclerView = findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView.adapter = creditListAdapter
        val scrollListener = object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // canScrollVertically(1) is false only at the bottom edge, and dy != 0 skips
                // callbacks that come from layout changes rather than an actual scroll.
                if (!recyclerView.canScrollVertically(1) && dy != 0) {
                    // Reached the bottom of the list
                    if(canLoadMore() && !isLoading()) {
                        setLoading(true)
                        Log.d(tag, "loading more from ${creditListAdapter.transactions.size}")
                        // The offset passed on is the number of rows already held, so with 20 rows
                        // loaded the next fetch starts at 20.
                        loadData(creditListAdapter.transactions.size)
                    }
                }
            }
        }

        findViewById<RecyclerView>(R.id.recycler_view).addOnScrollListener(scrollListener)
    }

    /**
     * Despite the name, page is the row offset given to the repository; 0 means a fresh load. The
     * list rows and the balance are fetched in order inside one coroutine.
     */
    private fun loadData(page : Int){
        setLoading(true)
        val payableAmountView = findViewById<TextView>(R.id.payable_amount)
        val payableMessageView = findViewById<TextView>(R.id.customer_credit_main_label)
        lifecycleScope.launch {
            // toLong throws NumberFormatException if customer_id is not numeric.
            val res = repo.getCustomerCredits(customerId.toLong(), page, resources.getInteger(R.integer.items_per_page))
            setLoading(false)
            // Only an empty first page means no data; an empty later page keeps the rows shown.
            if(res.isEmpty() && page == 0)
                showNoData(true)
            else
                showNoData(false)
            // With items_per_page of 20, a full page of 20 keeps hasMore true and 7 rows turn it
            // false. An exact multiple needs one extra empty fetch to stop.
            setHasMore(res.size >= resources.getInteger(R.integer.items_per_page))
            // The balance is fetched again on every load, so it reflects changes made in child
            // activities.
            val payable = repo.getCustomerCreditBalance(customerId.toLong())
            // Stored amounts are divided by 100 before formatting, here and in the report.
            payableAmountView.text = AmountFormatter.format(payable.div(100))
            // A zero balance falls in the first branch and shows "You will get" in the receive
            // colour.
            payableMessageView.text =
                if(payable >= 0) {
                    payableAmountView.setTextColor(ContextCompat.getColor(applicationContext, R.color.receiveTextColor))
                    "You will get"
                } else {
                    payableAmountView.setTextColor(ContextCompat.getColor(applicationContext, R.color.payTextColor))
                    "You have to pay"

                }
            creditListAdapter.updateTransactions(res, page)
            // The refresh is posted to the RecyclerView so it runs on a later UI-thread pass
            // rather than inside the current coroutine step.
            findViewById<RecyclerView>(R.id.recycler_view).post { creditListAdapter.notifyDataSetChanged() }
        }

    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflate = menuInflater
        inflate.inflate(R.menu.credit_user_menu, menu)
        return true
    }

    /**
     * Each branch either returns or sets message, which is shown by the shared toast at the end.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val message: String
        when (item.itemId) {
            R.id.delete_button -> {
                when {
                    // The check uses only the rows loaded into the adapter, not a fresh count from
                    // the database.
                    creditListAdapter.transactions.isEmpty() -> {
                        deleteUser()
                        return true
                    }
                    else -> {
                        message = "Please delete the transactions first."
                    }
                }
            }
            R.id.action_report -> {
                // The dialog is shown before the network check, so every path below dismisses it.
                val progressDialog = showProgressDialog()
                if(NetworkUtils.isNetworkAvailable(applicationContext)){
                    trackingHelper.logPdfDownload()
                    lifecycleScope.launch {
                        // A missing store name reads back as a single space, which is blank, so the
                        // user id is used then.
                        val storeName = if (readStoreName().isNotBlank()) readStoreName() else readUserId()
                        val creditList = repo.getCustomerTransactions(customerId.toLong())
                        val creditItems = creditList.map { CreditListItem(customerName,
                            AmountFormatter.format(it.amount.div(100)), DateFormatter.formatDayLong(it.createdDate),
                            if (it.debitAccount == AccountEnum.Receivable.id) CreditType.Credit else CreditType.Paid) }
                        // Rows whose debit account is Receivable count as credit given; every
                        // other row counts as paid, matching the CreditType chosen above.
                        val totalReceivable = creditList.filter{ it.debitAccount == AccountEnum.Receivable.id }.map { it.amount }.sum()
                        val totalPayable = creditList.filter{ it.debitAccount != AccountEnum.Receivable.id }.map { it.amount }.sum()
                        // With no transactions the start date falls back to Long.MAX_VALUE.
                        val startDate = creditList.map{it.createdDate}.minByOrNull { it } ?: Long.MAX_VALUE
                        val endDate = Date().time
                        val balance = repo.getCustomerCreditBalance(customerId.toLong())
                        // The opening balance is the current balance minus the net of listed
                        // transactions: balance 5000, receivable 8000, payable 3000 gives 5000 -
                        // (8000 - 3000) = 0.
                        val creditPdfData = CustomerCreditPdfData(storeName,
                            "Customer Credit Report", customerName,
                            AmountFormatter.format(totalReceivable.div(100)), AmountFormatter.format(totalPayable.div(100)),
                            AmountFormatter.format((balance - (totalReceivable - totalPayable)).div(100)),
                            AmountFormatter.format(balance.div(100)),
                            DateFormatter.formatDayLong(startDate),
                            DateFormatter.formatDayLong(endDate),
                                PdfReportType.CUSTOMER_CREDIT_REPORT, creditItems)
                        // The request runs on the io scheduler and its result is delivered on the
                        // main thread, where the dialog is dismissed on both success and error.
                        ApiRepository.createCustomerCreditPdf(creditPdfData)
                            .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.computation())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe({ res ->
                                progressDialog.dismiss()
                                Log.d("base_64_data", res.base64Data)
                                val intent = Intent(applicationContext, PdfViewer::class.java)
                                // NEW_TASK is required because the viewer is started from the
                                // application context rather than from an activity.
                                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                intent.putExtra("base_64_data", res.base64Data)
                                applicationContext.startActivity(intent)

                            }, { e ->
                                e.printStackTrace()
                                progressDialog.dismiss()
                                Toast.makeText(applicationContext, "Error connecting to ClearBook. Pleas check your internet", Toast.LENGTH_SHORT).show()
                            })
                    }
                    return true
                }
                else{
                    // Without a network the report is skipped and the message is shown by the
                    // toast below.
                    progressDialog.dismiss()
                    message = "Error!!. Make sure your device is connected to internet"
                }
            }
            else -> return super.onContextItemSelected(item)
        }
        Toast.makeText(applicationContext, message, Toast.LENGTH_SHORT).show()
        return true
    }

    /**
     * The contact is deleted on the lifecycle coroutine. On success the activity finishes,
     * returning any pending change flag, and the toast is shown afterwards from the application
     * context.
     */
    private fun deleteUser() {
        lifecycleScope.launch{
            val repository = AccountingDbRepository(AccountingDatabase.getDatabase(baseContext).accountingDao())
            var message = "User deleted successfully."
            try {
                val customerId = customerId.toLong()
                repository.deleteContact(customerId)
                finish()
                Toast.makeText(applicationContext, message, Toast.LENGTH_SHORT).show()
            }
            catch (e: SQLException) {
                // A SQLException is reported as remaining transactions; any other exception is
                // logged and given a generic message.
                message = "Error. Make sure all transactions of this user is deleted."
                Toast.makeText(applicationContext, message, Toast.LENGTH_SHORT).show()
            }
            catch (e : Exception){
                Log.d(tag, e.message)
                message = "Error deleting contact. Please check the details"
                Toast.makeText(applicationContext, message, Toast.LENGTH_SHORT).show()
            }
        }

    }

    /**
     * The default is a single space rather than null, so the !! cannot fail and a missing value
     * reads as blank.
     */
    private fun readUserId () : String{
        val preferences =
            getSharedPreferences(applicationContext.getString(R.string.token_shared_pref_name), Context.MODE_PRIVATE)

        return preferences.getString(getString(R.string.user_id), " ")!!
    }

    /**
     * Like readUserId, a missing value returns a single space, which the report code treats as
     * blank and replaces with the user id.
     */
    private fun readStoreName () : String{
        val preferences =
            getSharedPreferences(applicationContext.getString(R.string.token_shared_pref_name), Context.MODE_PRIVATE)

        return preferences.getString(getString(R.string.store_name), " ")!!
    }

    /**
     * The dialog cannot be cancelled by the user, so the caller owns it and must dismiss it on
     * every path.
     */
    private fun showProgressDialog(): AlertDialog {
        val inflater = this.getSystemService(
            LAYOUT_INFLATER_SERVICE
        ) as LayoutInflater
        @SuppressLint("InflateParams") val vi = inflater.inflate(R.layout.progress, null)

        val progressDialog = AlertDialog.Builder(this)

        progressDialog.setCancelable(false)
        progressDialog.setView(vi)
        val dialog = progressDialog.create()
        dialog.show()
        return dialog
    }

    /**
     * Runs on first start and each return to the foreground, so the list and balance are refetched
     * from offset 0 every time.
     */
    override fun onResume() {
        super.onResume()
        loadData(0)
    }

    /**
     * Both child activities get the same name and id extras and request code. A failed start is
     * only printed, with no message to the user.
     */
    private fun openAddPaymentActivity(){
        try {
            val intent = Intent(applicationContext, AddPaymentActivity::class.java)
            intent.putExtra("customer_name", customerName)
            intent.putExtra("customer_id", customerId)
            startActivityForResult(intent, requestCode)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun openReceiveActivity(){
        try {
            val intent = Intent(applicationContext, ReceiveActivity::class.java)
            intent.putExtra("customer_name", customerName)
            intent.putExtra("customer_id", customerId)
            startActivityForResult(intent, requestCode)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
