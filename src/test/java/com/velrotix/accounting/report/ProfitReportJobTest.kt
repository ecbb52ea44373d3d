/*
 * Robolectric tests of the profit report cover its summary and detailed tabs over a date range,
 * the picture shared from the summary, and the PDF the server returns through PdfViewer. record
 * fills the books through Books. Helpers then read each tab's five figures and the detailed tab's
 * two row lists, polling until they match. pickRange drives MaterialDatePicker by writing a
 * selection into its private date selector and pressing confirm, so the screen gets the UTC values
 * a real pick would give. Tests that change the default time zone or RxJava's IO scheduler restore
 * them in finally blocks.
 */
package com.velrotix.accounting.report

import android.content.Intent
import android.graphics.BitmapFactory
import android.net.ConnectivityManager
import android.net.Uri
import android.util.Base64
import android.view.View
import android.widget.TextView
import androidx.core.util.Pair
import androidx.fragment.app.Fragment
import com.google.android.material.datepicker.DateSelector
import com.google.android.material.datepicker.MaterialDatePicker
import com.velrotix.accounting.FreshApp
import com.velrotix.accounting.R
import com.velrotix.accounting.alltransaction.Books
import com.velrotix.accounting.alltransaction.march2024
import com.velrotix.accounting.alltransaction.screenTexts
import com.velrotix.accounting.entity.AccountEnum
import com.velrotix.accounting.shownTexts
import com.velrotix.accounting.steps.openHome
import com.velrotix.accounting.steps.signedIn
import com.velrotix.accounting.waitUntil
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.apache.pdfbox.text.PDFTextStripper
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class ProfitReportJobTest {
    @get:Rule val fresh = FreshApp()
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Milliseconds in a day. now is read once per test instance, so the recorded entries and the
     * picked ranges share one reference time.
     */
    private val day = 86_400_000L
    private val now = System.currentTimeMillis()

    /** Sales, purchases from two vendors and expenses in two accounts, in the last month and some 45 days before. */
    private fun record() {
        Books.ready()
        val anand = Books.vendor("Anand Stores")
        val bala = Books.vendor("Bala Traders")
        Books.sale(150000, now - 2 * day)
        Books.purchase(40000, now - 2 * day, anand)
        Books.purchase(25050, now - day, bala)
        Books.expense(10000, AccountEnum.Rent, now - day)
        Books.expense(2500, AccountEnum.Other, now - day)
        // These older entries fall in the range 60 to 30 days back: sale 800, purchase 300, rent
        // 70, so gross is 500 and net 430.
        Books.sale(80000, now - 45 * day)
        Books.purchase(30000, now - 45 * day, anand)
        Books.expense(7000, AccountEnum.Rent, now - 50 * day)
    }

    /**
     * The date picker is also a fragment of the activity, so it is dropped. What remains is the
     * summary tab, then the detailed tab.
     */
    private fun tabs(report: ProfitReportActivity) = report.supportFragmentManager.fragments.filter { it !is MaterialDatePicker<*> }

    /** Sales, purchases, expenses, gross and net profit as a tab shows them. */
    private fun figures(tab: Fragment) = listOf(R.id.sale, R.id.purchase, R.id.expense, R.id.gross, R.id.net)
        .map { tab.requireView().findViewById<TextView>(it).text.toString() }

    private fun rows(tab: Fragment, list: Int) = shownTexts(tab.requireView().findViewById(list))

    /** Waits until both tabs show [figures] and the detailed tab these purchase and expense rows. */
    private fun assertShows(report: ProfitReportActivity, figures: List<String>, purchases: List<String>, expenses: List<String>) {
        // The figures appear twice because both tabs show them. The purchase and expense rows come
        // from the detailed tab only.
        val expected = listOf(figures, figures, purchases, expenses)
        val shown = { screenTexts(report); tabs(report).map { figures(it) } +
            listOf(R.id.purchase_recycler_view, R.id.expense_recycler_view).map { rows(tabs(report)[1], it) } }
        // A timeout is swallowed so that the assertEquals below reports the shown texts against
        // the expected ones.
        runCatching { waitUntil(5_000) { tabs(report).size == 2 && shown() == expected } }
        assertEquals(expected, shown())
    }

    private fun openReport(): ProfitReportActivity =
        Robolectric.buildActivity(ProfitReportActivity::class.java).setup().get().also { r -> waitUntil { tabs(r).size == 2 } }

    /** Opens the range picker, selects [from] to [to] (as the picker gives them) and confirms. */
    private fun pickRange(report: ProfitReportActivity, from: Long, to: Long) {
        report.findViewById<View>(R.id.date_range_layout).performClick()
        waitUntil { report.supportFragmentManager.fragments.any { it is MaterialDatePicker<*> } }
        @Suppress("UNCHECKED_CAST")
        val picker = report.supportFragmentManager.fragments.first { it is MaterialDatePicker<*> } as MaterialDatePicker<Pair<Long, Long>>
        @Suppress("UNCHECKED_CAST")
        (MaterialDatePicker::class.java.getDeclaredField("dateSelector").apply { isAccessible = true }.get(picker)
            as DateSelector<Pair<Long, Long>>).setSelection(Pair(from, to))
        // Confirming makes the picker hand the selection to the report.
        picker.requireDialog().findViewById<View>(com.google.android.material.R.id.confirm_button).performClick()
    }

    /**
     * The chooser carries the send intent under EXTRA_INTENT, and the send intent carries the
     * file's uri under EXTRA_STREAM.
     */
    private fun sharedStream(intent: Intent): Uri =
        intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!

    @Test
    fun showsBothTabsOverAPickedRangeAndSharesThemAsAPicture() {
        record()
        val home = openHome(cash = null)
        home.findViewById<View>(R.id.reports_btn).performClick()
        // The report is built from the intent that home's reports button started.
        val report = Robolectric.buildActivity(ProfitReportActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        // Recent entries only: sales 1,500.00, purchases 400.00 + 250.50 = 650.50, expenses 100 +
        // 25 = 125. Gross is 849.50 and net 724.50, shown without decimals.
        assertShows(report, listOf("1,500", "650", "125", "849", "724"), listOf("Anand Stores", "400", "Bala Traders", "250"),
            listOf("Other", "25", "Rent", "100"))
        // The page titles confirm that tab 0 is Summary and tab 1 is Detailed.
        assertEquals(listOf("Summary", "Detailed"), (0..1).map { report.viewPager.adapter!!.getPageTitle(it) })

        // The range picker: pick the month 60 to 30 days back and confirm.
        pickRange(report, now - 60 * day, now - 30 * day)
        assertShows(report, listOf("800", "300", "70", "500", "430"), listOf("Anand Stores", "300"), listOf("Rent", "70"))
        val summary = tabs(report)[0]
        // The range labels are expected in dd-MM-yyyy in the default time zone, and the summary
        // heading repeats them.
        val range = listOf(now - 60 * day, now - 30 * day).map { SimpleDateFormat("dd-MM-yyyy").format(Date(it)) }
        assertEquals(range, listOf(R.id.then, R.id.now).map { report.findViewById<TextView>(it).text.toString() })
        assertEquals("From ${range[0]} to ${range[1]}", summary.requireView().findViewById<TextView>(R.id.report_title_head).text)

        summary.requireView().findViewById<View>(R.id.share_btn).performClick()
        val chooser = shadowOf(report).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.action)
        val uri = sharedStream(chooser)
        // The picture is served from the app's content provider. Decoding it gives a bitmap as
        // wide as the summary's main layout, which is the view that was drawn.
        assertEquals("content://com.velrotix.accounting.provider/pictures/profit_report.png", "$uri")
        val picture = BitmapFactory.decodeStream(report.contentResolver.openInputStream(uri))
        assertEquals(summary.requireView().findViewById<View>(R.id.main_layout).width, picture.width)
    }

    @Test
    fun makesThePdfOfTheReport() {
        signedIn("+919876500018")
        record()
        val report = openReport()
        shadowOf(report).clickMenuItem(R.id.action_report)
        var viewer: Intent? = null
        // Polls until any activity is started from the application, since the viewer starts only
        // once the server answers.
        waitUntil { shadowOf(app).nextStartedActivity?.also { viewer = it } != null }
        assertEquals(PdfViewer::class.java.name, viewer!!.component!!.className)
        // Flags 0 is Base64.DEFAULT. Each text line is trimmed and blank lines are dropped, but
        // the spacing inside a line still has to match.
        val pdf = Base64.decode(viewer!!.getStringExtra("base_64_data"), 0)
        val text = PDDocument.load(pdf).use { PDFTextStripper().getText(it) }.lines().map { it.trim() }.filter { it.isNotEmpty() }
        val range = listOf(R.id.then, R.id.now).map { report.findViewById<TextView>(it).text }
        // The header takes the range labels exactly as the screen shows them, plus the signed-in
        // user's id.
        assertEquals(listOf("Profit Report", "From ${range[0]} to ${range[1]}", "+919876500018", "Sale: 1,500",
            "Purchase: 650", "Expense: 125", "Gross profit: 849", "Net profit: 724", "Purchases", "Anand Stores    400",
            "Bala Traders    250", "Expenses", "Other    25", "Rent    100"), text)
    }

    @Test
    fun keepsThePickedDaysWestOfUtcAfterTheScreenTurns() {
        val zone = TimeZone.getDefault()
        // New York is west of UTC, so a UTC midnight there falls on the evening of the day before.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"))
        try {
            Books.ready()
            Books.sale(10000, march2024(4))
            Books.sale(20000, march2024(8))
            val screen = Robolectric.buildActivity(ProfitReportActivity::class.java).setup()
            waitUntil { tabs(screen.get()).size == 2 }
            // The range is picked on the recreated activity, not the first one.
            val report = screen.recreate().get()
            // The picker gives the days picked, 5 to 8 March, as their UTC midnights.
            val utc = { d: Int -> Calendar.getInstance(TimeZone.getTimeZone("UTC")).apply { clear(); set(2024, Calendar.MARCH, d) }.timeInMillis }
            // Read in New York time, these values would fall on the 4th and the 7th. The labels 05
            // and 08, and a 200 total from the sale on the 8th alone, show that each value is
            // taken as its UTC day.
            pickRange(report, utc(5), utc(8))
            assertShows(report, listOf("200", "0", "0", "200", "200"), emptyList(), emptyList())
            assertEquals(listOf("05-03-2024", "08-03-2024"), listOf(R.id.then, R.id.now).map { report.findViewById<TextView>(it).text.toString() })
        } finally {
            TimeZone.setDefault(zone)
        }
    }

    @Test
    fun leavingTheReportWhileThePdfIsMadeOpensNoViewer() {
        signedIn("+919876500019")
        record()
        // The request waits here until the user has left the report.
        val requests = mutableListOf<Runnable>()
        // Every IO task is queued in requests instead of run, so the PDF request cannot finish
        // while the report is open.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.from { requests.add(it) } }
        try {
            val screen = Robolectric.buildActivity(ProfitReportActivity::class.java).setup()
            waitUntil { tabs(screen.get()).size == 2 }
            shadowOf(screen.get()).clickMenuItem(R.id.action_report)
            waitUntil { requests.isNotEmpty() }
            screen.pause().stop().destroy()
            // The queued work runs only after the activity is destroyed, and no viewer may be
            // started from its result.
            requests.forEach { it.run() }
            waitUntil { true }
            assertNull(shadowOf(app).nextStartedActivity)
        } finally {
            // Restores RxJava's default schedulers for the tests that follow.
            RxJavaPlugins.reset()
        }
    }

    @Test
    fun refusesThePdfOffline() {
        record()
        // A null active network makes the report refuse at once with a toast instead of asking the
        // server.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        val report = openReport()
        shadowOf(report).clickMenuItem(R.id.action_report)
        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Error!!. Make sure your device is connected to internet", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun showsAndSharesAPdf() {
        // A blank one-page PDF made with PDFBox, handed to the viewer as base64 under the same
        // extra the report uses.
        val pdf = ByteArrayOutputStream().also { out -> PDDocument().use { it.addPage(PDPage()); it.save(out) } }.toByteArray()
        val intent = Intent(app, PdfViewer::class.java).putExtra("base_64_data", Base64.encodeToString(pdf, 0))
        val viewer = Robolectric.buildActivity(PdfViewer::class.java, intent).setup().get()
        // The viewer's text shows the file name and the byte count.
        assertEquals("report.pdf (${pdf.size} bytes)", viewer.findViewById<TextView>(R.id.pdfView).text)
        shadowOf(viewer).clickMenuItem(R.id.action_share)
        val chooser = shadowOf(viewer).nextStartedActivity
        assertEquals("application/pdf", chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.type)
        val uri = sharedStream(chooser)
        assertEquals("content://com.velrotix.accounting.provider/pictures/report.pdf", "$uri")
        // The shared file holds exactly the decoded bytes.
        assertArrayEquals(pdf, viewer.contentResolver.openInputStream(uri)!!.readBytes())
    }
}
