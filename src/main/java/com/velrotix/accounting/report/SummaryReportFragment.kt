/*
 * Shows totals for the range startDate to endDate. When the view is created it opens a blocking
 * progress dialog and sets the title. It then reads the sale, purchase and expense totals in a
 * coroutine, fills the five amount fields and closes the dialog. The share button draws the main
 * layout into a bitmap, writes it to a fixed file in the app's external pictures folder, and
 * offers that file to other apps through the app's FileProvider. The title and totals read the two
 * dates when the view is created, while the share text reads them again each time the button is
 * pressed.
 */
package com.velrotix.accounting.report

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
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
import com.velrotix.accounting.R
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

class SummaryReportFragment : Fragment(){
    // The framework recreates the fragment with no arguments, so the logger is made from its context.
    private val trackingHelper by lazy { AnalyticsLogger(requireContext()) }
    /**
     * Both bounds default to the current time and are read once when the view is created, so set
     * them before the fragment is shown.
     */
    var startDate : Long = Date().time
    var endDate : Long = Date().time

    /**
     * The bitmap takes the view's laid-out size; a zero width or height makes createBitmap throw.
     */
    private fun captureView(view: View, height: Int, width: Int): Bitmap {
        // ARGB_8888 takes four bytes per pixel, so a 1080 by 3000 layout needs about 13 MB for
        // each capture.
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val c = Canvas(bitmap)
        val bgDrawable = view.background
        // The background goes down first so the view's content is drawn on top; without a
        // background, white fills the image.
        if (bgDrawable != null) {
            bgDrawable.draw(c)
        } else {
            c.drawColor(Color.WHITE)
        }
        view.draw(c)
        return bitmap
    }
    private fun shareReportImage(){
        // Same folder and file name as saveBitmap, which must stay in step with this path. The !!
        // throws a NullPointerException if the fragment has no activity or external storage is
        // unavailable.
        val filePath =
            File(activity?.getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!, "profit_report.png")
        // The !! throws if the fragment's view has already been destroyed.
        val context: Context = view?.context!!
        // The authority string must match the FileProvider declared for the app, or getUriForFile
        // throws.
        val imageUri: Uri = FileProvider.getUriForFile(context, "com.velrotix.accounting.provider", filePath)

        val share = Intent(Intent.ACTION_SEND)
        share.type = "image/*"
        val shareTitle = "Cash flow report"
        // The dates here come from DateFormatter.formatDayLong, while the on-screen title uses
        // dd-MM-yyyy, so the two can read differently.
        val shareContent = "Cash flow report from " + DateFormatter.formatDayLong(startDate) + " to " + DateFormatter.formatDayLong(endDate)

        share.putExtra(Intent.EXTRA_SUBJECT, shareTitle)
        share.putExtra(Intent.EXTRA_TEXT, shareContent)

        // Receiving apps read the image through this content URI, not a raw file path.
        share.putExtra(Intent.EXTRA_STREAM, imageUri)
        // createChooser shows the app picker every time, even when the user has set a default app
        // for ACTION_SEND.
        startActivity(Intent.createChooser(share, "Share via"))
    }
    private fun captureAndSaveReport(){
        val mainLayout = view?.findViewById<LinearLayout>(R.id.main_layout)!!
        // Height goes before width, which matches the parameter order of captureView.
        val bitmap = captureView(mainLayout, mainLayout.height, mainLayout.width)
        saveBitmap(bitmap)
        // The share step sends the file that saveBitmap just wrote to the same path, so saving
        // must come first.
        shareReportImage()
    }
    private fun showProgressDialog() : AlertDialog {
        // context!! throws if the fragment is no longer attached to an activity.
        val inflater = context!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // With a null parent, the layout params on the root of the progress layout are not
        // applied, and the dialog sizes the view itself.
        val dialogView: View = inflater.inflate(R.layout.progress, null)
        val dialogBuilder = AlertDialog.Builder(context!!)

        // The dialog can't be cancelled, so it blocks input until the coroutine dismisses it.
        dialogBuilder.setCancelable(false)

        dialogBuilder.setView(dialogView)
        val alertDialog: AlertDialog = dialogBuilder.create()
        // Shown before it is returned, so the caller only has to dismiss it.
        alertDialog.show()
        return alertDialog;
    }
    /**
     * Only calls the superclass. The views are looked up into local variables, so no field holds a
     * view that would need clearing.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(
            R.layout.activity_profit_report, container, false
        )
    }
    fun saveBitmap(bitmap : Bitmap) {

        // Each save overwrites the previous report at this fixed name.
        val file =
            File(activity?.getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!, "profit_report.png")
        try {

            val out = FileOutputStream(file)
            // compress writes the encoded image into out, and 100 is the highest quality setting.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)
            out.flush()
            out.close()
        } catch (e: FileNotFoundException) {
            // Errors are only logged and not rethrown, so the share step still runs with whatever
            // file is at the path.
            Log.e("GREC", e.message, e)
        } catch (e: IOException) {
            Log.e("GREC", e.message, e)
        }
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val shareBtn = view.findViewById<Button>(R.id.share_btn);
        // This runs here rather than in onCreateView because loadSummary reads `view`, which is
        // only set after onCreateView returns.
        loadSummary()
        // Each press logs the event, then captures, saves and shares on the main thread.
        shareBtn.setOnClickListener {
            trackingHelper.logUserActivity("share")
            captureAndSaveReport()

        }

    }
    fun loadSummary(){
        trackingHelper.logUserActivity("load_data")
        // Opened before the queries so the user can't interact until the totals are filled.
        val dialog = showProgressDialog()
        // view is set here only because loadSummary is called from onViewCreated. The ?. calls
        // quietly skip any view that is missing.
        val saleView = view?.findViewById<TextView>(R.id.sale);
        val purchaseView = view?.findViewById<TextView>(R.id.purchase);
        val expenseView = view?.findViewById<TextView>(R.id.expense);
        val grossView = view?.findViewById<TextView>(R.id.gross);
        val netView = view?.findViewById<TextView>(R.id.net);
        val title = view?.findViewById<TextView>(R.id.report_title_head);
        // SimpleDateFormat without a locale uses the device's default locale and time zone, and
        // shows day, month and four-digit year separated by dashes.
        title?.text = "From "+ SimpleDateFormat("dd-MM-yyyy").format(Date(startDate))+" to "+SimpleDateFormat("dd-MM-yyyy").format(Date(endDate))
        // The launched block starts on the main thread, so the TextViews can be set directly.
        // lifecycleScope cancels it when the fragment's lifecycle is destroyed.
        lifecycleScope.launch{
            // context!! throws if the fragment has been detached by the time the coroutine runs. A
            // new repository is built on every load.
            val dao = AccountingDatabase.getDatabase(context!!).accountingDao()
            val repository = AccountingDbRepository(dao)
            // The three totals are awaited one after another, not in parallel.
            val sale = repository.getSaleTotal(startDate, endDate)
            val purchase = repository.getPurchaseTotal(startDate, endDate)
            val expense = repository.getExpenseTotal(startDate, endDate)

            // Stored totals are scaled by 100 and divided back before formatting.
            saleView?.text = AmountFormatter.format(sale.div(100))
            purchaseView?.text = AmountFormatter.format(purchase.div(100))
            // Gross is sale minus purchase and net also takes off expense; for example, sale
            // 50000, purchase 20000 and expense 10000 give gross 30000 and net 20000 before
            // dividing.
            grossView?.text = AmountFormatter.format((sale - purchase).div(100))
            expenseView?.text = AmountFormatter.format(expense.div(100))
            // Differences are taken on the raw totals and divided afterwards, so the shown figures
            // need not add up. Sale 150 and purchase 60 show as 1 and 0, yet gross 90 shows as 0.
            // Truncation also makes a net of -150 show as -1.
            netView?.text = AmountFormatter.format((sale - purchase - expense).div(100))
            // Dismissed only after every field has been set.
            dialog.dismiss()
        }

    }
}
