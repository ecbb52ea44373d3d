/*
 * Robolectric tests of adding, listing and editing sales, checked on screen and in the rows read
 * back through the DAO. sales() returns up to 50 sale rows. The steps helpers (open, follow, type,
 * tap, takePhoto and others) drive each screen that a tap starts. Amounts are typed with cents and
 * stored as whole cents, while home and the day headers show totals without them.
 */
package com.velrotix.accounting.sale

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.work.WorkManager
import com.velrotix.accounting.FreshApp
import com.velrotix.accounting.R
import com.velrotix.accounting.cashaccount.ChartOfAccountListActivity
import com.velrotix.accounting.database.TransactionRecorder
import com.velrotix.accounting.entity.AccountEnum
import com.velrotix.accounting.steps.*
import com.velrotix.accounting.util.DateFormatter
import com.velrotix.accounting.waitUntil
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.util.Calendar

/** Issue 10: the daily sales list, and adding or editing a sale. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
class SaleJobsTest {
    @get:Rule val fresh = FreshApp()
    private fun sales() = runBlocking { dao().getTransactionsWithContactByType(AccountEnum.Sale.id, 50, 0) }

    @Test
    fun addSalesOnTwoDaysSeeThemByDayAndOnHomeThenEditOne() {
        val home = openHome()
        // Day 1 of this month, or day 2 when today is the 1st, so the sale always lands on a day
        // other than today without leaving the month.
        val otherDay = Calendar.getInstance().apply { set(Calendar.DAY_OF_MONTH, if (get(Calendar.DAY_OF_MONTH) == 1) 2 else 1) }
        // From the FAB: 1249.75 into Cash on another day of this month, with a photo from the camera.
        home.tap(R.id.sale_fab)
        follow<AddSaleActivity>(home) {
            it.type(R.id.amount, "1249.75"); it.type(R.id.remark, "morning"); it.pickDate(otherDay); it.takePhoto(); it.tap(R.id.pay_btn)
        }
        // The form's photo is stored as the sale's one image. Unique sync work is queued for both
        // the sale and the image, named by their ids.
        val photo = runBlocking { dao().getTransactionImages(sales()[0].id) }.single()
        val work = WorkManager.getInstance(RuntimeEnvironment.getApplication())
        assertTrue(listOf("transaction_sync_${sales()[0].id}", "image_sync_${photo.id}").all { work.getWorkInfosForUniqueWork(it).get().isNotEmpty() })
        home.tap(R.id.sale_btn)
        follow<SaleListActivity>(home) { list ->
            // Today: 18+0.05 on the calculator that the amount field's end icon opens, and 250000.35 typed.
            list.tap(R.id.add_sale_btn)
            // The calculator's result, 18.05, lands in the amount field before saving.
            follow<AddSaleActivity>(list) { it.calculate("18+0.05="); it.expectShown(R.id.amount, "18.05"); it.tap(R.id.pay_btn) }
            list.tap(R.id.add_sale_btn)
            follow<AddSaleActivity>(list) { it.type(R.id.amount, "250000.35"); it.tap(R.id.pay_btn) }
            // Newest day first, each sale under its day.
            val (newer, older) = listOf(System.currentTimeMillis() to "250,000", otherDay.timeInMillis to "1,249").sortedByDescending { it.first }
            list.expectShown(R.id.sale_list, DateFormatter.formatDayLong(newer.first), newer.second, DateFormatter.formatDayLong(older.first), older.second)
            // Edit only the remark of the 1249.75 sale, from its row.
            list.editRow<AddSaleActivity>(R.id.sale_list, "morning", "1,249.75") { edit ->
                waitUntil { edit.imageNames.size == 1 }
                edit.expectShown(R.id.amount, "1249.75"); edit.type(R.id.remark, "evening"); edit.tap(R.id.pay_btn)
            }
            list.expectShown(R.id.sale_list, "evening", "1,249")
            list.finish()
        }
        // 1249.75 + 18.05 + 250000.35 = 251268.15, shown as 251,268 in both fields.
        home.expectShown(R.id.cash_amount, "251,268")
        home.expectShown(R.id.cheque_amount, "251,268")
        // The cents typed are the cents stored; the edit kept the sale's amount, day and photo and added no sale.
        assertEquals(listOf(1805L, 124975L, 25000035L), sales().map { it.amount }.sorted())
        val edited = sales().single { it.comment == "evening" }
        assertEquals(124975L, edited.amount)
        assertEquals(DateFormatter.parseDay(otherDay.timeInMillis), DateFormatter.parseDay(edited.createdDate))
        assertEquals(1, runBlocking { dao().getTransactionImages(edited.id) }.size)
    }

    @Test
    fun refusesAnEmptyOrZeroAmountAndAFourthPhotoAndOffersToAddAnAccount() {
        // The phone makes the form again while the camera is open: the photo still joins the new form.
        val form = open<AddSaleActivity>().takePhoto { it.remade() }
        // An empty amount, zero and a lone decimal point each get the same toast, and no sale is
        // saved.
        for (amount in listOf("", "0", ".")) {
            form.type(R.id.amount, amount); form.tap(R.id.pay_btn)
            assertEquals("Enter valid amount", ShadowToast.getTextOfLatestToast())
        }
        assertTrue(!form.isFinishing && sales().isEmpty())
        // With the first photo, two more make three, so the next take_photo tap is refused.
        repeat(2) { form.takePhoto() }
        form.tap(R.id.take_photo)
        assertEquals("Only 3 allowed. Remove first", ShadowToast.getTextOfLatestToast())
        ((form.findViewById<ViewGroup>(R.id.image_holder).getChildAt(0) as ViewGroup).getChildAt(1)).performClick()
        assertEquals(2, form.imageNames.size)
        form.takePhoto()
        form.tap(R.id.account)
        // Tapping the account field opens a dialog, and its add-account button leads to the chart
        // of accounts.
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.add_account_btn).performClick()
        follow<ChartOfAccountListActivity>(form) { it.finish() }
    }

    @Test
    fun listLoadsTheNextPageAtTheEndWithoutRepeats() {
        // 25 sales, one per day going back from yesterday, of 100 to 2500 cents, so the newest is
        // the smallest.
        runBlocking { (1..25).forEach { TransactionRecorder(dao()).recordSale(0, it * 100L,
            System.currentTimeMillis() - it * 86_400_000L, AccountEnum.Cash.id, AccountEnum.Sale.id, "", "Sale") } }
        val list = open<SaleListActivity>()
        // A day header above each sale.
        assertEquals(50, list.scrollToEnd(R.id.sale_list, 40, 50))
        // Newest first gives amounts rising by 100 with none repeated, so each later page was
        // added once and in order.
        assertEquals((1..25).map { it * 100L }, (list.findViewById<RecyclerView>(R.id.sale_list).adapter as SaleTransactionAdapter)
            .getTransactions().map { it.amount })
    }
}
