/*
 * Shows one stored accounting transaction read-only: its amount, date, contact, comment, account
 * line, a title and picture chosen by type, and its attached images. From the menu the user can
 * delete it or open the edit screen that matches its type. onCreate reads the id from the
 * launching intent, builds the repository and calls loadData, which fills the views in a lifecycle
 * coroutine and runs again whenever an edit screen returns. transaction and cheque are set only by
 * loadData, and the menu actions read them. The dataChanged flag is set by a deletion or by an
 * edit that reports a change, and it makes finish return DATA_CHANGED to the caller.
 */
package com.velrotix.accounting.transaction

import android.Manifest
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.velrotix.accounting.R
import com.velrotix.accounting.cashaccount.CashTransferActivity
import com.velrotix.accounting.credit.payment.ReceiveActivity
import com.velrotix.accounting.database.AccountingDatabase
import com.velrotix.accounting.database.AccountingDbRepository
import com.velrotix.accounting.dto.TransactionWithContact
import com.velrotix.accounting.entity.AccountEnum
import com.velrotix.accounting.entity.AccountTransactionImage
import com.velrotix.accounting.entity.Cheque
import com.velrotix.accounting.entity.TransactionType
import com.velrotix.accounting.expense.list.AddExpenseActivity
import com.velrotix.accounting.purchase.payment.AddPaymentActivity
import com.velrotix.accounting.purchase.vendorpurchase.AddPurchaseActivity
import com.velrotix.accounting.rest.AccountingApiClient
import com.velrotix.accounting.sale.AddSaleActivity
import com.velrotix.accounting.staff.payment.AddStaffPaymentActivity
import com.velrotix.accounting.staff.payment.ReceiveFromStaffActivity
import com.velrotix.accounting.util.DataChangeEvent
import com.velrotix.accounting.util.ImageCompressor
import com.velrotix.accounting.util.deleteTransactionImages
import com.velrotix.accounting.util.dpToPx
import com.velrotix.accounting.util.formatAmount
import com.velrotix.accounting.util.formatDayLong
import com.squareup.picasso.Picasso
import com.stfalcon.imageviewer.StfalconImageViewer
import kotlinx.coroutines.launch
import java.util.Timer
import java.util.TimerTask

class ViewTransactionActivity : AppCompatActivity() {
    /**
     * Set once in onCreate from the intent's string extra; it is the key for the repository
     * queries, the delete and the edit request.
     */
    private var transactionId: Long = 0
    private lateinit var repository: AccountingDbRepository
    private lateinit var transaction: TransactionWithContact
    /**
     * Cheque row for this transaction, or null when there is none; refreshed on every loadData and
     * read only by the delete guard for the cheque types.
     */
    private var cheque: Cheque? = null
    /**
     * Never reset once true; finish reads it to decide whether to attach DATA_CHANGED.
     */
    private var dataChanged = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left)
        setContentView(R.layout.activity_view_expense)
        // Hides the status bar while this screen is shown.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        title = "Transaction Details"
        val db = AccountingDatabase.getDatabase(applicationContext)
        // The id arrives as a String extra: a missing extra makes the !! throw and a non-numeric
        // one makes toLong throw, so the screen needs a valid numeric id to open.
        transactionId = intent.getStringExtra("transaction_id")!!.toLong()
        // The repository must exist before loadData runs, because loadData queries it inside its
        // coroutine.
        repository = AccountingDbRepository(db.accountingDao())
        loadData()
    }

    private fun deleteTransaction(transactionId: Long) {
        // Runs in lifecycleScope, so the work is cancelled if the activity is destroyed before it
        // ends.
        lifecycleScope.launch {
            val progressDialog = showProgressDialog()
            val successLayout =
                findViewById<LinearLayout>(R.id.transaction_success_layout)
            val mainLayout = findViewById<LinearLayout>(R.id.main_layout)
            // Stored images for this transaction are removed before the transaction, whose delete
            // takes their rows with it.
            deleteTransactionImages(transactionId, applicationContext)
            repository.deleteAccountTransaction(transactionId)
            progressDialog.dismiss()
            // Swapping the two layouts replaces the details with the success message for the delay
            // below.
            mainLayout.visibility = View.GONE
            successLayout.visibility = View.VISIBLE
            // Set before the timer so that finish, which the timer calls, also attaches
            // DATA_CHANGED.
            dataChanged = true
            // After success_message_delay milliseconds the task sets an OK result carrying
            // DATA_CHANGED and closes the screen.
            Timer().schedule(object : TimerTask() {
                override fun run() {
                    val result = Intent()
                    result.putExtra(DataChangeEvent.DATA_CHANGED.name, true)
                    setResult(
                        RESULT_OK, result
                    )
                    finish()
                }
            }, resources.getInteger(R.integer.success_message_delay).toLong())
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.delete_transaction_menu, menu)
        return true
    }

    /**
     * Appends one thumbnail to image_layout. It shows the compressed local copy when that file is
     * on disk, otherwise the synced remote copy, otherwise nothing, and a tap opens the viewer at
     * position.
     */
    private fun addImageThumbnail(
        image: AccountTransactionImage,
        imageViewerBuilder: StfalconImageViewer.Builder<AccountTransactionImage>,
        position: Int
    ) {
        val imageLayout = findViewById<LinearLayout>(R.id.image_layout)
        val layoutParams =
            LinearLayout.LayoutParams(
                ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            )
        val imageView = ImageView(applicationContext)
        layoutParams.gravity = Gravity.CENTER
        imageView.layoutParams = layoutParams
        // Local copies are found through ImageCompressor by localUrl, the same lookup the
        // full-screen viewer's loader uses.
        val file = ImageCompressor.getCompressedFile(applicationContext, image.localUrl)
        if (file.exists()) {
            // Decoded at full size on the calling thread and shown in a wrap_content view inside
            // the fixed frame.
            val imageBitmap = BitmapFactory.decodeFile(file.absolutePath)
            imageView.setImageBitmap(imageBitmap)
        } else if (image.synced) {
            // The remote URL is the API image base, then the user's uuid, a slash and imageUrl,
            // and Picasso fetches it asynchronously; an unsynced image with no local file leaves
            // the frame empty but still clickable.
            Picasso.get()
                .load(AccountingApiClient.getImageBaseUrl() + userUuid + "/" + image.imageUrl)
                .into(imageView)
        }
        // Each frame is a 75dp square with a 5dp margin on every side, so it takes 85dp per side
        // in the row.
        val imageLayoutParams = LinearLayout.LayoutParams(dpToPx(75), dpToPx(75))
        imageLayoutParams.setMargins(dpToPx(5), dpToPx(5), dpToPx(5), dpToPx(5))
        val innerView = FrameLayout(applicationContext)
        innerView.layoutParams = imageLayoutParams
        innerView.addView(imageView)
        imageLayout.addView(innerView)
        // position is this image's index in the list given to the image viewer, so a click refers
        // to the same item.
        innerView.setOnClickListener(ImageClickListener(imageViewerBuilder, position))
    }

    /**
     * Checks only READ_EXTERNAL_STORAGE; requestPermissions asks for that permission and CAMERA
     * together.
     */
    private fun hasStoragePermission(): Boolean {
        return (ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.READ_EXTERNAL_STORAGE
        ) == PackageManager.PERMISSION_GRANTED)
    }

    /**
     * Read from the token preferences on every access; it returns the stored user uuid, or an
     * empty string when none is stored.
     */
    private val userUuid: String
        get() {
            val sharedPreferences =
                getSharedPreferences(getString(R.string.token_shared_pref_name), MODE_PRIVATE)
            return sharedPreferences.getString(getString(R.string.user_uuid), "")!!
        }

    /**
     * Fills the screen from the database under a progress dialog, which is dismissed after the
     * thumbnails are built. onActivityResult calls this again, so each run resets the image row
     * and builds a new viewer.
     */
    private fun loadData() {
        lifecycleScope.launch {
            val progressDialog = showProgressDialog()
            val imageLayout = findViewById<LinearLayout>(R.id.image_layout)
            val expenseAmountTv = findViewById<TextView>(R.id.expense_amount)
            val transactionDateTv = findViewById<TextView>(R.id.transaction_date)
            val commentTv = findViewById<TextView>(R.id.comment)
            val contactTv = findViewById<TextView>(R.id.contact)
            val contactLayout = findViewById<LinearLayout>(R.id.contact_layout)
            transaction = repository.getTransactionWithContact(transactionId)
            val backupStatusIcon = findViewById<ImageView>(R.id.backup_status_icon)
            val contact = repository.getContactForTransaction(transactionId)
            // Kept in the field for the delete guard in onOptionsItemSelected.
            cheque = repository.getCheque(transactionId)
            // The amount is stored in hundredths. For example, 12345 shows as formatAmount(123)
            // followed by ".45", and 12305 shows ".05" because %02d pads the remainder. 12300
            // drops the fraction and shows formatAmount(123) alone.
            expenseAmountTv.text =
                if (transaction.amount % 100 > 0) formatAmount(transaction.amount / 100) + "." + "%02d".format(transaction.amount % 100) else formatAmount(
                    transaction.amount / 100
                )
            transactionDateTv.text = formatDayLong(transaction.createdDate)
            // May suspend here when the title needs a repository lookup of the debit account's
            // name.
            updateTitleAndImage(transaction)
            // Synced transactions get the OK icon, all others the sync icon.
            backupStatusIcon.setImageResource(if (transaction.synced) R.drawable.ic_icons8_ok else R.drawable.ic_sync)
            if (contact != null) {
                contactTv.text = contact.name
            } else {
                contactLayout.visibility = View.GONE
            }
            // A null comment leaves the layout's own text in place, while an empty or blank
            // comment shows NA.
            if (transaction.comment != null) {
                commentTv.text =
                    if (!transaction.comment.isNullOrBlank()) transaction.comment.toString() else "NA"
            }
            // Fetched by the loaded row's id.
            val images =
                repository.getTransactionImages(transaction.id)
            // The permission request does not wait for an answer; loading continues either way.
            if (images.isNotEmpty() && !hasStoragePermission()) {
                requestPermissions()
            }
            if (images.isNotEmpty()) {
                imageLayout.visibility = View.VISIBLE
            }
            // One builder is shared by every thumbnail. For each item its loader tries the local
            // compressed file first, then the remote copy if the item is synced, and otherwise
            // leaves the viewer image unset.
            val imageViewerBuilder = StfalconImageViewer.Builder<AccountTransactionImage>(this@ViewTransactionActivity, images
            ) { image, item ->
                val localPhotoMainFile = ImageCompressor.getCompressedFile(
                    applicationContext,
                    item.localUrl
                )
                if (localPhotoMainFile.exists()) {
                    Picasso.get()
                        .load(localPhotoMainFile)
                        .into(image)
                } else if (item.synced) {
                    Picasso.get()
                        .load(
                            AccountingApiClient.getImageBaseUrl() + userUuid + "/" +
                                    item.imageUrl
                        )
                        .into(image)
                }
            }
            // Cleared first so that a reload after an edit does not add a second copy of each
            // thumbnail.
            imageLayout.removeAllViews()
            // Counts from 0 in the order of images, which matches the list handed to the builder.
            var position = 0
            for (image in images) {
                addImageThumbnail(image, imageViewerBuilder, position)
                position++
            }
            progressDialog.dismiss()
        }
    }

    /**
     * Asks for read-storage and camera access together under request code 1.
     */
    private fun requestPermissions() {
        ActivityCompat.requestPermissions(
            this, arrayOf(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA
            ), 1
        )
    }

    /**
     * Builds and shows a dialog with the progress layout that the user cannot cancel. The caller
     * owns it and must dismiss it, as loadData and deleteTransaction do when their work ends.
     */
    private fun showProgressDialog(): AlertDialog {
        val progressView = (getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(
            R.layout.progress,
            null
        )
        val dialog = AlertDialog.Builder(this)
        dialog.setCancelable(false)
        dialog.setView(progressView)
        val progressDialog = dialog.create()
        progressDialog.show()
        return progressDialog
    }

    /**
     * Expects loadData to have set transaction and cheque before either item is chosen.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.delete_menu -> {
                // For the two cheque types, deletion is refused while the cheque records a
                // processed transaction id; with no cheque row, or with no id in it, the delete
                // goes ahead.
                if (transaction.type == TransactionType.ChequeProcessed || transaction.type == TransactionType.VendorChequePayment) {
                    if (cheque?.processedTransactionId != null) {
                        Toast.makeText(
                            applicationContext,
                            "Can't delete a processed cheque. Cancel first",
                            Toast.LENGTH_LONG
                        ).show()
                    } else {
                        deleteTransaction(transactionId)
                    }
                } else {
                    deleteTransaction(transactionId)
                }
                // Returns true, marking the item as handled, even when the delete was refused.
                true
            }
            R.id.edit_menu -> {
                editTransaction()
                true
            }
            else -> super.onContextItemSelected(item)
        }
    }

    /**
     * Opens the entry screen that matches the transaction type, passing the id and debit account
     * id, under request 1002; opening balances are refused with a toast.
     */
    private fun editTransaction() {
        if (transaction.type == TransactionType.OpeningBalance) {
            Toast.makeText(
                applicationContext, "Please edit opening balance from Account page",
                Toast.LENGTH_SHORT
            ).show()
            return
        }
        // Each type opens its own entry screen with the debit account category it expects.
        // Transfer passes the source account and a withdraw operation, a staff payment or receipt
        // opens its staff form, and every unlisted type falls through to the expense screen as Other.
        val intent: Intent
        if (transaction.type == TransactionType.Purchase) {
            intent = Intent(applicationContext, AddPurchaseActivity::class.java)
            intent.putExtra("debit_account", AccountEnum.Purchase.name)
        } else if (transaction.type == TransactionType.VendorCashPayment) {
            intent = Intent(applicationContext, AddPaymentActivity::class.java)
            intent.putExtra("debit_account", AccountEnum.Purchase.name)
        } else if (transaction.type == TransactionType.CustomerCredit) {
            intent = Intent(applicationContext, com.velrotix.accounting.credit.payment.AddPaymentActivity::class.java)
            intent.putExtra("debit_account", AccountEnum.Payable.name)
        } else if (transaction.type == TransactionType.CustomerCreditReceived) {
            intent = Intent(applicationContext, ReceiveActivity::class.java)
            intent.putExtra("debit_account", AccountEnum.Receivable.name)
        } else if (transaction.type == TransactionType.Sale) {
            intent = Intent(applicationContext, AddSaleActivity::class.java)
            intent.putExtra("debit_account", AccountEnum.Sale.name)
        } else if (transaction.type == TransactionType.Transfer) {
            intent = Intent(applicationContext, CashTransferActivity::class.java)
            intent.putExtra("source_account_id", transaction.creditAccount)
            intent.putExtra("operation", "withdraw")
        } else if (transaction.type == TransactionType.ExpenseSalary) {
            // A salary paid debits Salary; money received back from the staff member credits it.
            intent = Intent(applicationContext, if (transaction.debitAccount == AccountEnum.Salary.id) AddStaffPaymentActivity::class.java else ReceiveFromStaffActivity::class.java)
        } else {
            intent = Intent(applicationContext, AddExpenseActivity::class.java)
            intent.putExtra("debit_account", AccountEnum.Other.name)
        }
        // The id goes out as a Long extra and the debit account id as a String.
        intent.putExtra("transaction_id", transactionId)
        intent.putExtra("debit_account_id", transaction.debitAccount.toString())
        // Whatever the edit screen returns comes back to onActivityResult, which reloads this
        // screen.
        startActivityForResult(intent, 1002)
    }

    /**
     * Sets the heading, picture and account line by type. A null type returns at once, and types
     * without a branch keep the layout's defaults. It suspends only for an ordinary expense, whose
     * debit account name is looked up.
     */
    suspend fun updateTitleAndImage(transaction: TransactionWithContact) {
        val transactionImage = findViewById<ImageView>(R.id.transaction_image)
        val title = findViewById<TextView>(R.id.title)
        val accountLayout = findViewById<LinearLayout>(R.id.account_layout)
        val accountTv = findViewById<TextView>(R.id.account)
        when (transaction.type ?: return) {
            TransactionType.Expense -> {
                accountTv.text = transaction.creditAccountName
                // Salary and Rent debit accounts get fixed titles and pictures; any other debit
                // account is named from the repository.
                if (transaction.debitAccount == AccountEnum.Salary.id) {
                    transactionImage.setImageResource(R.drawable.ic_undraw_date_picker_gorr)
                    title.text = "Expense: Salary"
                } else if (transaction.debitAccount == AccountEnum.Rent.id) {
                    transactionImage.setImageResource(R.drawable.ic_undraw_apartment_rent_o0ut)
                    title.text = "Expense: Rent"
                } else {
                    transactionImage.setImageResource(R.drawable.ic_undraw_wallet_aym5)
                    title.text = "Expense: " + repository.getAccountName(transaction.debitAccount)
                }
            }
            TransactionType.ExpenseSalary -> {
                accountTv.text = transaction.creditAccountName
                transactionImage.setImageResource(R.drawable.ic_undraw_date_picker_gorr)
                title.text = "Expense: Salary"
            }
            TransactionType.Purchase -> {
                // Purchases hide the account row entirely.
                accountLayout.visibility = View.GONE
                title.text = "Purchase"
                transactionImage.setImageResource(R.drawable.ic_undraw_deliveries_131a)
            }
            TransactionType.Sale -> {
                accountTv.text = transaction.debitAccountName
                // A sale debited to Receivable is titled Customer credit and gets the confirmation
                // picture.
                if (transaction.debitAccount == AccountEnum.Receivable.id) {
                    transactionImage.setImageResource(R.drawable.ic_undraw_confirmation_2uy0)
                    title.text = "Customer credit"
                } else {
                    title.text = "Sale"
                    transactionImage.setImageResource(R.drawable.ic_undraw_business_shop_qw5t)
                }
            }
            TransactionType.VendorCashPayment -> {
                accountTv.text = transaction.creditAccountName
                title.text = "Cash payment"
                transactionImage.setImageResource(R.drawable.ic_undraw_wallet_aym5)
            }
            TransactionType.CustomerCredit -> {
                accountTv.text = transaction.creditAccountName
                title.text = "Credit to customer"
                transactionImage.setImageResource(R.drawable.ic_undraw_transfer_money_rywa)
            }
            TransactionType.CustomerCreditReceived -> {
                accountTv.text = transaction.debitAccountName
                title.text = "Received from customer"
                transactionImage.setImageResource(R.drawable.ic_undraw_confirmation_2uy0)
            }
            TransactionType.OpeningBalance -> {
                accountTv.text = transaction.creditAccountName
                title.text = transaction.type?.name
                transactionImage.setImageResource(R.drawable.ic_undraw_business_shop_qw5t)
            }
            TransactionType.Transfer -> {
                // Shows both sides, with the credit account as the source and the debit account as
                // the destination, e.g. "From X to Y".
                accountTv.text = "From " + transaction.creditAccountName + " to " + transaction.debitAccountName
                title.text = TransactionType.Transfer.prettyName
                transactionImage.setImageResource(R.drawable.ic_undraw_transfer_money_rywa)
            }
            else -> {}
        }
    }

    /**
     * Any exit after a deletion or a saved edit reports DATA_CHANGED, not only the timed close.
     */
    override fun finish() {
        if (dataChanged) {
            val result = Intent()
            result.putExtra(DataChangeEvent.DATA_CHANGED.name, true)
            setResult(RESULT_OK, result)
        }
        super.finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Marks a change only when the returned intent says so; the reload runs for any result,
        // including a cancelled edit.
        if (data?.getBooleanExtra(DataChangeEvent.DATA_CHANGED.name, false) == true) dataChanged = true
        loadData()
    }
}
