/*
 * Shows a two-tab profit report (summary and details) for a date range and can export the same
 * range as a PDF. onCreate builds the pager and a Material date-range picker, sets a default range
 * of the last month, and passes it to both fragments. Confirming the picker turns its UTC-midnight
 * values into local day bounds, then updates the date labels, both fragments and the
 * fromTime/toTime fields. The PDF menu action reads those fields, totals sales, purchases and
 * expenses from the local database, and posts them to the remote PDF service. The reply opens
 * PdfViewer, and onDestroy disposes the pending request.
 */
package com.velrotix.accounting.report

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.util.Pair
import androidx.lifecycle.lifecycleScope
import androidx.viewpager.widget.ViewPager
import com.velrotix.accounting.R
import com.velrotix.accounting.ViewIds
import com.velrotix.accounting.database.AccountingDatabase
import com.velrotix.accounting.database.AccountingDbRepository
import com.velrotix.accounting.models.ExpenseItem
import com.velrotix.accounting.models.PdfReportData
import com.velrotix.accounting.models.PdfReportType
import com.velrotix.accounting.models.PdfResponse
import com.velrotix.accounting.models.PurchaseItem
import com.velrotix.accounting.rest.ApiRepository
import com.velrotix.accounting.util.AmountFormatter
import com.velrotix.accounting.util.AnalyticsLogger
import com.velrotix.accounting.util.NetworkUtils
import com.google.android.material.datepicker.MaterialDatePicker
import com.google.android.material.datepicker.MaterialPickerOnPositiveButtonClickListener
import com.google.android.material.tabs.TabLayout
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.launch
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class ProfitReportActivity : AppCompatActivity() {

    /**
     * Epoch milliseconds for the start of the selected range, read by the PDF export;
     * initDateRange in onCreate replaces this construction-time value before anything uses it.
     */
    private var fromTime: Long = Date().getTime()
    private var toTime: Long = Date().getTime()
    /**
     * Set in onCreate before the picker listener or the menu action can call it; both log through
     * it.
     */
    private lateinit var trackingHelper: AnalyticsLogger
    /** The pending PDF request; disposed when the activity is destroyed. */
    private var pdfRequest: Disposable? = null


    /**
     * Moves the picker's day (given as its UTC midnight) to 23:59:59 of that day in the device
     * time zone, so a range ending on that day includes it.
     */
    private fun endOfDay(milliseconds: Long): Date {
        // Only the time zone of this Calendar matters, because its time is replaced on the next
        // line.
        val date = Calendar.getInstance()
        // Subtracting the offset makes the local wall clock read midnight of the picker's day. For
        // example, at UTC+2 the offset is +2 h, so UTC midnight, which reads 02:00 locally, moves
        // back to local 00:00 of the same day; at UTC-5 it moves forward five hours instead of
        // falling on the previous evening.
        date.time = Date(milliseconds - date.timeZone.getOffset(milliseconds))
        // Milliseconds are not set, but they stay zero because the shifted instant already lies on
        // a whole minute.
        date.set(Calendar.HOUR_OF_DAY, 23)
        date.set(Calendar.MINUTE, 59)
        date.set(Calendar.SECOND, 59)
        return date.time
    }

    /**
     * Moves the picker's day (given as its UTC midnight) to 00:00:00 of that day in the device
     * time zone.
     */
    private fun startOfDay(milliseconds: Long): Date {
        val date = Calendar.getInstance()
        // Same shift as in endOfDay, so both ends of a range fall on the day the user picked.
        date.time = Date(milliseconds - date.timeZone.getOffset(milliseconds))
        date.set(Calendar.HOUR_OF_DAY, 0)
        date.set(Calendar.MINUTE, 0)
        date.set(Calendar.SECOND, 0)
        return date.time
    }

    /**
     * Reads the user id from the app's token preferences and returns a single space when the key
     * is absent, so the non-null assertion does not throw in that case.
     */
    private fun readUserId() =
        getSharedPreferences(
            applicationContext.getString(R.string.token_shared_pref_name),
            Context.MODE_PRIVATE
        ).getString(
            getString(R.string.user_id),
            " "
        )!!

    /**
     * Same preference file and fallback as readUserId, keyed by the store name.
     */
    private fun readStoreName() =
        getSharedPreferences(
            applicationContext.getString(R.string.token_shared_pref_name),
            Context.MODE_PRIVATE
        ).getString(
            getString(R.string.store_name),
            " "
        )!!

    /**
     * Sets the default range: from 00:00:00.000 one month ago to 23:59:59 today, written to the
     * fields and to both date labels.
     */
    private fun initDateRange() {

        /* textView showing the start date of the range */
        val then: TextView? = findViewById(R.id.then)
        /* textView showing the end date of the range */
        val now: TextView? = findViewById(R.id.now)

        val sdf = SimpleDateFormat("dd-MM-yyyy")

        val cal = Calendar.getInstance()
        cal.set(Calendar.HOUR_OF_DAY, 23)
        cal.set(Calendar.MINUTE, 59)
        cal.set(Calendar.SECOND, 59)

        // Captured before the same Calendar is reused for the start, and its millisecond field
        // keeps the current millisecond because it is never reset.
        toTime = cal.time.time

        /* Start date, one month back */
        cal.set(Calendar.HOUR_OF_DAY, 0)
        cal.set(Calendar.MINUTE, 0)
        cal.set(Calendar.SECOND, 0)
        cal.set(Calendar.MILLISECOND, 0)
        // Calendar clamps the day when the earlier month is shorter. For example, the 31st of a
        // month becomes the last day of the month before.
        cal.add(Calendar.MONTH, -1)

        fromTime = cal.time.time

        then?.text = sdf.format(fromTime)
        now?.text = sdf.format(toTime)
    }

    /**
     * Non-cancelable dialog that shows a progress layout at once; the caller must dismiss it on
     * every path, as onOptionsItemSelected does on success, on error and when offline.
     */
    private fun showProgressDialog(): AlertDialog {
        val inflater: LayoutInflater =
            this.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val progressView: View = inflater.inflate(R.layout.progress, null)

        val builder: AlertDialog.Builder = AlertDialog.Builder(this)
        builder.setCancelable(false)
        builder.setView(progressView)
        val progressDialog = builder.create()
        progressDialog.show()

        return progressDialog
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Runs before setContentView so the entry animation applies to this activity's appearance.
        overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left)
        setContentView(R.layout.activity_tabbed_report)

        val toolbar: Toolbar = findViewById(ViewIds.toolbar)
        setSupportActionBar(toolbar)

        supportActionBar!!.setDisplayHomeAsUpEnabled(true);
        supportActionBar!!.setDisplayShowHomeEnabled(true);
        // Hides the status bar while the report is shown.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        title = "Report"

        val tabs: TabLayout = findViewById(R.id.tabs)

        toolbar.setTitleTextColor(ContextCompat.getColor(baseContext, R.color.colorWhite))

        // The public lateinit viewPager is first assigned here, so reading it before onCreate
        // throws.
        viewPager = findViewById(R.id.viewPager)
        val supportManager = supportFragmentManager

        val viewPagerAdapter: ReportPagerAdapter = ReportPagerAdapter(supportManager)

        // Created before any listener below can fire, since the picker listener and the menu
        // action use it.
        trackingHelper = AnalyticsLogger(this)

        // After a rotation the fragment manager has already restored both tabs, and those are
        // the ones the pager shows, so they take the dates below.
        val summaryFragment = supportManager.fragments.filterIsInstance<SummaryReportFragment>().firstOrNull() ?: SummaryReportFragment()
        val detailsFragment = supportManager.fragments.filterIsInstance<DetailsReportFragment>().firstOrNull() ?: DetailsReportFragment()

        // Insertion order decides tab order, so Summary is the first tab and Detailed the second.
        viewPagerAdapter.addFragment(summaryFragment, "Summary")
        viewPagerAdapter.addFragment(detailsFragment, "Detailed")

        viewPager.adapter = viewPagerAdapter

        // Tab titles come from the names given to the adapter.
        tabs.setupWithViewPager(viewPager)


        val dateRangeLayout = findViewById< LinearLayout>(R.id.date_range_layout)
        /* textView for displaying start date */
        val then : TextView = findViewById(R.id.then)
        /* textView for displaying end date */
        val now : TextView = findViewById(R.id.now)

        /* Create MaterialDatePicker builder for selecting timestamps */
        val dateRangeBuilder =  MaterialDatePicker.Builder.dateRangePicker()
        /* MaterialDatePicker is built with dateRangeBuilder */


        val date = Calendar.getInstance()

        // Both ends of this range are the current moment.
        val start = Calendar.getInstance()


        val picker = dateRangeBuilder.build()
        dateRangeBuilder.setSelection(Pair(start.timeInMillis, date.timeInMillis))
        /* Set listeners */
        picker.addOnCancelListener(CancelListener())
        // The cancel and negative listeners only log; dismissing the picker leaves the range
        // unchanged.
        picker.addOnNegativeButtonClickListener(NegativeButtonListener())
        // Both positive listeners run on confirm. This one only logs, and the one below applies
        // the range.
        picker.addOnPositiveButtonClickListener(DateChangeListener(picker = picker))

        val sdf = SimpleDateFormat("dd-MM-yyyy")
        /* Display the confirmed dates and apply them to the reports */
        picker.addOnPositiveButtonClickListener(object :
            MaterialPickerOnPositiveButtonClickListener<Pair<Long, Long>> {

            override fun onPositiveButtonClick(selection: Pair<Long, Long>) {
                Log.d(
                    "DatePicker Activity",
                    "Date String = ${picker.headerText}::  Date epoch values::${selection.first}:: to :: ${selection.second}"
                )
                // A missing end of the selection falls back to the current moment for the label
                // only; the fields and fragments keep their old value for that end.
                val fromDate: Date = selection.first?.let { startOfDay(it) } ?: Date()
                val toDate: Date = selection.second?.let { endOfDay(it) } ?: Date()
                then.text = sdf.format(fromDate)
                now.text = sdf.format(toDate)

                // Each startOfDay call gives the same result, so both fragments and the export
                // share one start instant.
                selection.first?.let {
                    detailsFragment.startDate = startOfDay(it).time
                    summaryFragment.startDate = startOfDay(it).time
                    fromTime = startOfDay(it).time
                }

                selection.second?.let {
                    detailsFragment.endDate = endOfDay(it).time
                    summaryFragment.endDate = endOfDay(it).time
                    toTime = endOfDay(it).time
                }
                // Lets the pager refresh its pages so the fragments pick up the new dates.
                viewPagerAdapter.notifyDataSetChanged()
                trackingHelper.logUserActivity("date_picker")
            }
        })

        /* Show date picker when layout that wraps the dates is clicked */
        dateRangeLayout.setOnClickListener(object : View.OnClickListener {

            override fun onClick(view: View?) {
                // The same picker instance is shown each time, so its listeners are only added
                // once, in onCreate.
                picker.show(supportFragmentManager, picker.toString());
            }
        })

        // Must run before the fragment dates are set, because fromTime and toTime hold
        // construction time until then. It also runs after a rotation, so the range resets to the
        // last month.
        initDateRange()
        detailsFragment.startDate = fromTime
        summaryFragment.startDate = fromTime

        detailsFragment.endDate = toTime
        summaryFragment.endDate = toTime
        viewPagerAdapter.notifyDataSetChanged()


    }

    /* Set cancellation listener */
    private class CancelListener : DialogInterface.OnCancelListener {
        /**
         * Only logs; the stored range is not touched.
         */
        override fun onCancel(dialogInterface: DialogInterface?) {
            Log.d("DatePicker Activity", "Dialog was cancelled")
        }

    }

    /* Set negative button listener */
    private class NegativeButtonListener : View.OnClickListener {
        /**
         * Only logs; the stored range is not touched.
         */
        override fun onClick(view: View?) {
            Log.d("DatePicker Activity", "Dialog Negative Button was clicked")
        }
    }

    /* Logs the confirmed selection */
    private class DateChangeListener(private val picker: MaterialDatePicker<Pair<Long, Long>>) :
        MaterialPickerOnPositiveButtonClickListener<Pair<Long, Long>> {
        /**
         * Logs the raw epoch pair together with the picker's header text.
         */
        override fun onPositiveButtonClick(selection: Pair<Long, Long>) {
            Log.d(
                "DatePicker Activity",
                "Date String = ${picker.headerText}:: Date epoch value = $selection"
            )
        }
    }

    /**
     * Adds the PDF menu, whose item is handled by onOptionsItemSelected; returning true makes the
     * menu show.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        this.menuInflater.inflate(R.menu.pdf, menu)
        return true
    }



    /**
     * Handles only the PDF item and returns true for it; every other item goes to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when (item.itemId) {
            R.id.action_report -> {
                // Shown before the coroutine starts, so the user cannot start the report again
                // until the dialog is dismissed.
                val progressDialog = showProgressDialog()

                trackingHelper.logPdfDownload()

                // Runs in the activity's lifecycle scope, so the work is cancelled when the
                // activity is destroyed.
                lifecycleScope.launch {
                    val db = AccountingDatabase.getDatabase(applicationContext)
                    val repository = AccountingDbRepository(db.accountingDao())

                    // All queries use fromTime and toTime as they stand when the coroutine runs,
                    // which is the last confirmed picker range or the default month.
                    val totalSales = repository.getSaleTotal(fromTime, toTime)
                    val totalPurchases = repository.getPurchaseTotal(fromTime, toTime)
                    val totalExpenses = repository.getExpenseTotal(fromTime, toTime)

                    val moneySpentOnPurchasesByContact =
                        repository.getPurchaseContactTotals(fromTime, toTime)

                    val moneySpentOnExpensesByAccount =
                        repository.getExpenseAccountTotals(fromTime, toTime)

                    val listPurchaseItem: MutableList<PurchaseItem> = mutableListOf()

                    val listExpenseItem: MutableList<ExpenseItem> = mutableListOf()

                    // One row per contact total, with the amount divided by 100 before formatting,
                    // as for the report totals.
                    moneySpentOnPurchasesByContact.forEach {
                        listPurchaseItem.add(
                            PurchaseItem(
                                it.name,
                                AmountFormatter.formatAmount(it.amount / 100)
                            )
                        )
                    }
                    // One row per expense account total, divided by 100 in the same way.
                    moneySpentOnExpensesByAccount.forEach {
                        listExpenseItem.add(
                            ExpenseItem(
                                it.name,
                                AmountFormatter.formatAmount(it.amount / 100)
                            )
                        )
                    }

                    // A blank store name (the single-space default included) falls back to the
                    // user id.
                    val name = if (readStoreName().isNotBlank()) readStoreName() else readUserId()

                    // Only the connectivity check sits in front of the request; without a network
                    // the dialog is dismissed and the same message is shown as for a failed
                    // request.
                    if (NetworkUtils.isNetworkAvailable(applicationContext)) {
                        val sdf = SimpleDateFormat("dd-MM-yyyy")
                        // The subtitle shows the dates on the same dd-MM-yyyy pattern as the
                        // on-screen labels.
                        val formatted = sdf.format(Date(fromTime))
                        val endDateF = SimpleDateFormat("dd-MM-yyyy")
                        val formattedEndDate = endDateF.format(Date(toTime))

                        // Gross profit is sales minus purchases, and net profit also subtracts
                        // expenses. For example, 50000 sales, 20000 purchases and 5000 expenses
                        // give 300 and 250 after the division by 100.
                        pdfRequest = ApiRepository
                            .createPdfReport(
                                PdfReportData(
                                    storeName = name,
                                    title = "Profit Report",
                                    subTitle = "From $formatted" + " to $formattedEndDate",
                                    reportType = PdfReportType.PROFIT_REPORT,
                                    sale = AmountFormatter.formatAmount(totalSales / 100),
                                    purchase = AmountFormatter.formatAmount(totalPurchases / 100),
                                    expense = AmountFormatter.formatAmount(totalExpenses / 100),
                                    grossProfit = AmountFormatter.formatAmount((totalSales - totalPurchases) / 100),
                                    netProfit = AmountFormatter.formatAmount((totalSales - totalPurchases - totalExpenses) / 100),
                                    purchaseList = listPurchaseItem.toList(),
                                    expenseList = listExpenseItem.toList(),
                                )
                            )
                            .subscribeOn(Schedulers.io())
                            .unsubscribeOn(Schedulers.computation())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(object : Consumer<PdfResponse?> {
                                // Runs on the main thread because of observeOn, so it can dismiss
                                // the dialog and start an activity.
                                override fun accept(pdfResponse: PdfResponse?) {
                                    progressDialog.dismiss()

                                    Log.d("base_64_data", pdfResponse!!.base64Data)
                                    val intent =
                                        Intent(applicationContext, PdfViewer::class.java)
                                    // Needed because the viewer is started from the application
                                    // context, not from an activity.
                                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                    // PdfViewer receives the document as a Base64 string under the
                                    // same key used for the log tag.
                                    intent.putExtra("base_64_data", pdfResponse.base64Data)
                                    applicationContext.startActivity(intent)

                                }
                            }, object : Consumer<Throwable?> {
                                // Runs for any failure of the request, not only for connectivity
                                // errors, yet shows the connectivity message.
                                override fun accept(throwable: Throwable?) {
                                    throwable!!.printStackTrace()
                                    progressDialog.dismiss()

                                    Toast.makeText(
                                        applicationContext,
                                        "Error!!. Make sure your device is connected to internet",
                                        Toast.LENGTH_SHORT
                                    ).show()
                                }
                            })
                    } else {
                        // The offline path never creates a request, so pdfRequest keeps any
                        // earlier value.
                        progressDialog.dismiss()

                        Toast.makeText(
                            applicationContext,
                            "Error!!. Make sure your device is connected to internet",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }}
            else -> return super.onOptionsItemSelected(item)
        }

        // Marks the PDF item as handled.
        return true
    }

    override fun onDestroy() {
        // Disposing stops a late reply from dismissing the dialog or opening the viewer after the
        // activity is gone; it covers only the most recent request.
        pdfRequest?.dispose()
        super.onDestroy()
    }


    /**
     * Assigned in onCreate from the layout and given the report adapter there.
     */
    lateinit var viewPager: ViewPager
}
