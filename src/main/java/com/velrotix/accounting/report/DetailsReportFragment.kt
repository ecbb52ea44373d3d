/*
 * Builds a cash-flow summary for the range from startDate to endDate and lets the user share it as
 * an image. When the view is created, two list adapters are attached and loadData runs: it shows a
 * blocking progress dialog, then a lifecycle coroutine reads the sale, purchase and expense totals
 * and the per-contact and per-account breakdowns, fills the text views and closes the dialog. The
 * share button draws the main layout into a bitmap and writes it to a fixed file in the app's
 * external pictures directory. That file is then sent through a FileProvider URI in a chooser. The
 * date range is read when the view is created, so callers set it before that.
 */
package com.velrotix.accounting.report

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.velrotix.accounting.R
import com.velrotix.accounting.ViewIds
import com.velrotix.accounting.database.AccountingDatabase
import com.velrotix.accounting.database.AccountingDbRepository
import com.velrotix.accounting.util.AmountFormatter
import com.velrotix.accounting.util.AnalyticsLogger
import com.velrotix.accounting.util.DateFormatter
import kotlinx.coroutines.launch
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date

class DetailsReportFragment : Fragment() {
    // The framework recreates the fragment with no arguments, so the logger is made from its context.
    private val trackingHelper by lazy { AnalyticsLogger(requireContext()) }
    /**
     * Both bounds are epoch milliseconds and default to the moment of creation, so the range has
     * no width until a caller sets them.
     */
    var endDate: Long = Date().time
    var startDate: Long = Date().time

    /**
     * The adapters are assigned in onViewCreated before loadData runs, because loadData's
     * coroutine calls both of them.
     */
    private lateinit var purchaseListAdapter: ProfitReportAdapter
    private lateinit var expenseListAdapter: ProfitReportAdapter

    /**
     * Reads the file that saveBitmap writes, so it must run after saveBitmap. The authority string
     * must match the FileProvider the app declares, or getUriForFile throws.
     */
    private fun shareReportImage() {
        val imageFile = File(requireActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!, "profit_report.png")
        val photoURI = FileProvider.getUriForFile(
            requireView().context,
            "com.velrotix.accounting.provider",
            imageFile
        )
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.type = "image/*"

        // The share text uses formatDayLong, while the on-screen heading uses the dd-MM-yyyy
        // pattern.
        val text = "Cash flow report from ${DateFormatter.formatDayLong(startDate)}" +
            " to ${DateFormatter.formatDayLong(endDate)}"
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Cash flow report")
        shareIntent.putExtra(Intent.EXTRA_TEXT, text)
        shareIntent.putExtra(Intent.EXTRA_STREAM, photoURI)
        startActivity(Intent.createChooser(shareIntent, "Share via"))
    }

    /**
     * The steps run in order on the main thread: draw, save, then share. The layout's current size
     * is used, so it must already be laid out, because a zero width or height makes createBitmap
     * throw.
     */
    private fun captureAndShare() {
        val mainLayout = requireView().findViewById<LinearLayout>(R.id.main_layout)
        val bitmap = captureView(mainLayout, mainLayout.height, mainLayout.width)
        saveBitmap(bitmap)
        shareReportImage()
    }

    /**
     * The dialog cannot be cancelled, so it blocks the screen until loadData's coroutine dismisses
     * it. The caller owns the returned dialog.
     */
    private fun showProgressDialog(): AlertDialog {
        val inflater = context!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val progressView: View = inflater.inflate(R.layout.progress, null)
        val builder = AlertDialog.Builder(context!!)
        builder.setCancelable(false)
        builder.setView(progressView)
        val progressDialog = builder.create()
        progressDialog.show()
        return progressDialog
    }

    /**
     * The arguments come as height then width, but createBitmap takes width first. When the view
     * has no background, the canvas is filled with white so the image has no transparent pixels.
     */
    fun captureView(view: View, height: Int, width: Int): Bitmap {
        val b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val c = Canvas(b)
        val bg = view.background
        if (bg != null)
            bg.draw(c)
        else
            c.drawColor(Color.WHITE)
        view.draw(c)
        return b
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.activity_profit_report, container, false)!!
    }

    /**
     * Each call overwrites the same fixed file. Errors are only logged, so sharing still goes
     * ahead with whatever file is already there.
     */
    fun saveBitmap(bitmap: Bitmap) {
        val imageFile = File(requireActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!, "profit_report.png")

        val fos: FileOutputStream
        try {
            fos = FileOutputStream(imageFile)
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)
            fos.flush()
            fos.close()
        } catch (e: FileNotFoundException) {
            Log.e("GREC", e.message, e)
        } catch (e: IOException) {
            Log.e("GREC", e.message, e)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        purchaseListAdapter = ProfitReportAdapter()
        val purchaseRecyclerView = requireView().findViewById<RecyclerView>(ViewIds.purchase_recycler_view)
        purchaseRecyclerView.adapter = purchaseListAdapter

        expenseListAdapter = ProfitReportAdapter()
        val expenseRecyclerView = requireView().findViewById<RecyclerView>(ViewIds.expense_recycler_view)
        expenseRecyclerView.adapter = expenseListAdapter

        loadData()

        val shareBtn = view.findViewById<Button>(R.id.share_btn)
        shareBtn.setOnClickListener {
            trackingHelper.logUserActivity("share")
            captureAndShare()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    fun loadData() {
        trackingHelper.logUserActivity("load_data")

        // The dialog is shown before the coroutine starts and is dismissed only as its last step.
        val progressDialog = showProgressDialog()

        // The lookups go through the nullable view, so if the view is gone the text updates are
        // silently skipped.
        val sale = view?.findViewById<TextView>(R.id.sale)
        val purchase = view?.findViewById<TextView>(R.id.purchase)
        val expense = view?.findViewById<TextView>(R.id.expense)
        val net = view?.findViewById<TextView>(R.id.net)
        val gross = view?.findViewById<TextView>(R.id.gross)
        val heading = view?.findViewById<TextView>(R.id.report_title_head)
        heading?.text =
            "From ${SimpleDateFormat("dd-MM-yyyy").format(Date(startDate))}" +
                " to ${SimpleDateFormat("dd-MM-yyyy").format(Date(endDate))}"

        // The queries run one after another inside a single coroutine tied to the fragment's
        // lifecycle.
        lifecycleScope.launch {
            val database = AccountingDatabase.getDatabase(context!!)
            val reportDao = database.accountingDao()
            val repository = AccountingDbRepository(reportDao)
            val totalSale = repository.getSaleTotal(startDate, endDate)
            val totalPurchase = repository.getPurchaseTotal(startDate, endDate)
            val totalExpense = repository.getExpenseTotal(startDate, endDate)
            // Each stored total is divided by 100 before it is formatted for display.
            sale?.text = AmountFormatter.format(totalSale / 100)
            purchase?.text = AmountFormatter.format(totalPurchase / 100)
            // Example: a sale total of 50000 and a purchase total of 20000 give a gross of 30000,
            // which is shown as the formatted value of 300.
            val grossTotal =
                totalSale - totalPurchase
            gross?.text = AmountFormatter.format(grossTotal / 100)
            expense?.text = AmountFormatter.format(totalExpense / 100)
            val purchases = repository.getPurchaseContactTotals(startDate, endDate)
            val expenses = repository.getExpenseAccountTotals(startDate, endDate)
            // Continuing the example, an expense total of 5000 gives a net of 25000, which is
            // shown as 250.
            val netTotal =
                totalSale - totalPurchase - totalExpense
            net?.text = AmountFormatter.format(netTotal / 100)
            purchaseListAdapter.addContacts(purchases, 0)
            expenseListAdapter.addContacts(expenses, 0)
            // The adapters are refreshed only after both lists are added, so each list redraws
            // once with its new data.
            purchaseListAdapter.refresh()
            expenseListAdapter.refresh()
            progressDialog.dismiss()
        }
    }
}
