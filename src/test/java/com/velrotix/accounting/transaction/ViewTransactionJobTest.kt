/*
 * Checks the transaction detail screen: what it shows for each kind of entry, where its Edit
 * leads, how delete treats photos, sync and cheques, and loading a synced photo back from the
 * server. Books puts the entries into the database, the detail screens are built directly, and
 * results go back to their parents by hand through receiveResult. A purchase with a stored photo
 * comes from purchaseWithPhoto, which all three tests share. Amounts are stored in hundredths, so
 * 12305 shows as 123.05.
 */
package com.velrotix.accounting.transaction

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.velrotix.accounting.FreshApp
import com.velrotix.accounting.R
import com.velrotix.accounting.alltransaction.Books
import com.velrotix.accounting.cashaccount.CashTransferActivity
import com.velrotix.accounting.alltransaction.march2024
import com.velrotix.accounting.alltransaction.openAllTransactions
import com.velrotix.accounting.alltransaction.rowShowing
import com.velrotix.accounting.alltransaction.screenTexts
import com.velrotix.accounting.database.ChequeRepository
import com.velrotix.accounting.database.TransactionImageRepository
import com.velrotix.accounting.entity.AccountEnum
import com.velrotix.accounting.entity.Cheque
import com.velrotix.accounting.expense.list.AddExpenseActivity
import com.velrotix.accounting.purchase.vendorpurchase.AddPurchaseActivity
import com.velrotix.accounting.rest.ApiRepository
import com.velrotix.accounting.sale.AddSaleActivity
import com.velrotix.accounting.steps.openHome
import com.velrotix.accounting.steps.signedIn
import com.velrotix.accounting.util.DataChangeEvent
import com.velrotix.accounting.util.ImageCompressor
import com.velrotix.accounting.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowToast
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ViewTransactionJobTest {
    @get:Rule val fresh = FreshApp()
    /**
     * The current test's application, used for providers, files and permissions.
     */
    private val app = RuntimeEnvironment.getApplication()

    /** Android starts the manifest's providers with the app; Robolectric only on first use. Picasso needs its own. */
    @Before
    fun startPicasso() {
        // Acquiring a client makes Robolectric create Picasso's provider; the client itself is not
        // needed and is closed at once.
        app.contentResolver.acquireContentProviderClient("${app.packageName}.com.squareup.picasso")!!.close()
    }

    /** Opens the detail and waits for its loading dialog to close. */
    private fun open(intent: Intent) = Robolectric.buildActivity(ViewTransactionActivity::class.java, intent).setup().get()
        .also { ShadowDialog.getLatestDialog().let { loading -> waitUntil { !loading.isShowing } } }

    /** Taps the row showing [text] on [from] and opens the detail it starts. */
    private fun open(from: Activity, text: String) = from.rowShowing(text).performClick().let { open(shadowOf(from).nextStartedActivity) }

    /** A purchase with a photo whose compressed copy is on the phone. */
    private fun purchaseWithPhoto(): Long {
        val purchase = Books.purchase(12305, march2024(10), Books.vendor("Ravi Traders"))
        Books.db { TransactionImageRepository(this).addTransactionImage(purchase, "p1.jpg") }
        // The compressed file's folders may not exist yet, hence mkdirs; an 8×8 JPEG is enough for
        // a thumbnail.
        ImageCompressor.getCompressedFile(app, "p1.jpg").apply { parentFile!!.mkdirs() }.outputStream()
            .use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        return purchase
    }

    @Test
    fun showsEachKindEditsOneAndDeletesOne() {
        Books.ready()
        val purchase = purchaseWithPhoto()
        Books.sale(5000, march2024(10))
        Books.expense(4000, AccountEnum.Rent, march2024(10))
        Books.transfer(20000, march2024(10))
        val home = openHome(cash = null)
        val list = openAllTransactions(home)
        // The list loads in the background, so the test waits for the purchase row.
        waitUntil { "Ravi Traders" in screenTexts(list) }

        val detail = open(list, "Ravi Traders")
        // The exact texts are: kind, amount, date, contact, the empty remark shown as NA, and the
        // backup label.
        assertEquals(listOf("Purchase", "123.05", "Sun, 10 Mar 2024", "Contact", "Ravi Traders", "Remark", "NA", "Backed up",
            "Transaction Details"), screenTexts(detail))
        // An unsynced entry shows the sync icon; the synced entry in the last test shows
        // ic_icons8_ok instead.
        assertEquals(R.drawable.ic_sync, shadowOf(detail.findViewById<ImageView>(R.id.backup_status_icon).drawable).createdFromResId)
        // Without storage permission, the screen asks for it in order to show the photo.
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(detail).lastRequestedPermission.requestedPermissions[0])
        val photos = detail.findViewById<LinearLayout>(R.id.image_layout)
        assertEquals(1, photos.childCount)
        // Tapping the one thumbnail opens a dialog.
        photos.getChildAt(0).performClick()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        val transfer = open(list, "to bank")
        // The date is removed from the first five texts; 20000 shows as 200.
        assertEquals(listOf("Cash Transfer", "200", "Account", "From Cash to Bank"), screenTexts(transfer).take(5) - "Sun, 10 Mar 2024")
        val expense = open(list, "Rent")
        assertEquals(listOf("Expense: Rent", "40", "Account", "Cash"), screenTexts(expense).take(5) - "Sun, 10 Mar 2024")
        // Edit opens the add screen of each kind with the transaction's id.
        val edits = listOf(detail, transfer, expense).map { shadowOf(it).clickMenuItem(R.id.edit_menu); shadowOf(it).nextStartedActivity }
        // Edit starts the add screen of the matching kind, in order: purchase, transfer, expense.
        assertEquals(listOf(AddPurchaseActivity::class, CashTransferActivity::class, AddExpenseActivity::class).map { it.java.name },
            edits.map { it.component!!.className })
        // The transfer form also receives the Cash account as its source.
        assertEquals(AccountEnum.Cash.id, edits[1].getLongExtra("source_account_id", 0))
        assertEquals(purchase, edits[0].getLongExtra("transaction_id", 0))

        // A sale has no contact; editing it on the sale screen shows the new amount here.
        val sale = open(list, "counter")
        // A sale has no contact, so its contact layout is gone.
        assertEquals(View.GONE, sale.findViewById<View>(R.id.contact_layout).visibility)
        shadowOf(sale).clickMenuItem(R.id.edit_menu)
        val editIntent = shadowOf(sale).nextStartedActivity
        val edit = Robolectric.buildActivity(AddSaleActivity::class.java, editIntent).setup().get()
        // The form opens with the stored 5000 shown as 50.
        waitUntil { edit.findViewById<EditText>(R.id.amount).text.toString() == "50" }
        edit.findViewById<EditText>(R.id.amount).setText("75.5")
        edit.findViewById<View>(R.id.pay_btn).performClick()
        waitUntil { edit.isFinishing }
        // The edit's result is handed back by hand; the detail then reloads and shows 75.5 with
        // two decimals.
        shadowOf(sale).receiveResult(editIntent, shadowOf(edit).resultCode, shadowOf(edit).resultIntent)
        waitUntil { screenTexts(sale)[1] == "75.50" }

        // Delete takes the photo file with it, records the delete for sync and reports the change.
        shadowOf(detail).clickMenuItem(R.id.delete_menu)
        // Delete finishes the screen by itself once it is done.
        waitUntil { detail.isFinishing }
        assertTrue(shadowOf(detail).resultIntent.getBooleanExtra(DataChangeEvent.DATA_CHANGED.name, false))
        assertFalse(ImageCompressor.getCompressedFile(app, "p1.jpg").exists())
        // The entry is gone, and its id waits in the pending-delete list for sync.
        assertNull(Books.db { getAccountTransactionById(purchase) })
        assertEquals(listOf(purchase), Books.db { getPendingDeleteSyncIds() })
        // Passing the result to the list makes it reload: the purchase row is gone and the edited
        // sale shows 75.
        shadowOf(list).receiveResult(detail.intent, shadowOf(detail).resultCode, shadowOf(detail).resultIntent)
        waitUntil { "Ravi Traders" !in screenTexts(list) && "75" in screenTexts(list) }
        list.finish()
        // The list's result in turn refreshes home, which then drops the deleted purchase.
        shadowOf(home).receiveResult(list.intent, shadowOf(list).resultCode, shadowOf(list).resultIntent)
        waitUntil { "Ravi Traders" !in screenTexts(home) }
    }

    @Test
    fun refusesAProcessedChequeAndAsksForStorageOnlyWhenMissing() {
        Books.ready()
        // With storage granted in advance, the detail screen makes no permission request.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        val purchase = purchaseWithPhoto()
        val detail = open(Intent(app, ViewTransactionActivity::class.java).putExtra("transaction_id", "$purchase"))
        assertNull(shadowOf(detail).lastRequestedPermission)

        Books.db { insertCheques(listOf(Cheque(7, "000123", Books.vendor("Mani"), 5000, submittedTransactionId = 0))) }
        // processCheque(7) returns the id of the transaction opened below, which holds the
        // cheque's 5000.
        val processed = Books.db { ChequeRepository(this).processCheque(7) }
        val cheque = open(Intent(app, ViewTransactionActivity::class.java).putExtra("transaction_id", "$processed"))
        shadowOf(cheque).clickMenuItem(R.id.delete_menu)
        // Deleting it is refused with a toast; the screen stays open and the stored amount is
        // untouched.
        assertEquals("Can't delete a processed cheque. Cancel first", ShadowToast.getTextOfLatestToast())
        assertFalse(cheque.isFinishing)
        assertEquals(5000L, Books.db { getAccountTransactionById(processed) }!!.amount)
    }

    @Test
    fun showsASyncedPhotoFromTheServer() {
        // A session is needed for the signed URL request and for later server calls.
        signedIn("+919876500017")
        Books.ready()
        val purchase = purchaseWithPhoto()
        val photo = ImageCompressor.getCompressedFile(app, "p1.jpg")
        // The photo is uploaded with a PUT to the signed URL and must get 200.
        val upload = ApiRepository.requestSignedUrl("p1.jpg", "image/jpeg").execute().body()!!.url
        (URL(upload).openConnection() as HttpURLConnection).run {
            requestMethod = "PUT"; doOutput = true; outputStream.use { it.write(photo.readBytes()) }; assertEquals(200, responseCode)
        }
        // As the sync workers leave a synced transaction and photo.
        Books.db { markImageSynced(getTransactionImages(purchase)[0].id, "p1.jpg")
            updateAccountTransaction(getAccountTransactionById(purchase)!!.apply { synced = true }) }
        // Removing the local copy forces the detail screen to load the photo from the server.
        photo.delete()
        val detail = open(Intent(app, ViewTransactionActivity::class.java).putExtra("transaction_id", "$purchase"))
        // The thumbnail is the first child of the first item in image_layout.
        val thumbnail = (detail.findViewById<LinearLayout>(R.id.image_layout).getChildAt(0) as ViewGroup).getChildAt(0) as ImageView
        // Picasso hands its results over in batches every 200 ms of the phone's clock.
        waitUntil { ShadowSystemClock.advanceBy(Duration.ofMillis(50)); thumbnail.drawable != null }
        // A synced entry shows the ok icon instead of the sync icon.
        assertEquals(R.drawable.ic_icons8_ok, shadowOf(detail.findViewById<ImageView>(R.id.backup_status_icon).drawable).createdFromResId)
    }
}
