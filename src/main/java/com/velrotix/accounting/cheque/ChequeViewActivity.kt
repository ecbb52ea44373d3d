/*
 * Shows one cheque's details and lets the user mark it done, cancel it once processed, or delete
 * it while still unprocessed. onCreate builds a repository over the app database and calls
 * loadData, which fills the cheque field, sets up the action button and adds image thumbnails. The
 * menu and button handlers read that field, so they rely on the load having finished. Each action
 * shows a blocking progress dialog and calls the repository, then sends a notification and swaps
 * the main layout for a success layout. After a configured delay a Timer closes the activity: it
 * relaunches for mark-done and cancel, and simply closes after delete.
 */
package com.velrotix.accounting.cheque

import android.Manifest
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.Intent.ACTION_VIEW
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
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.lifecycle.lifecycleScope

import com.velrotix.accounting.database.AccountingDatabase
import com.velrotix.accounting.database.ChequeRepository
import com.velrotix.accounting.dto.ChequeWithContact
import com.velrotix.accounting.R
import com.velrotix.accounting.util.AmountFormatter
import com.velrotix.accounting.util.DateFormatter
import com.velrotix.accounting.util.ImageCompressor

import kotlinx.coroutines.launch

import java.io.File
import java.util.Timer
import java.util.TimerTask

class ChequeViewActivity : AppCompatActivity() {
    private lateinit var chequeRepo: ChequeRepository
    /**
     * Stays 0 when the launching intent has no "cheque_id" extra.
     */
    private var chequeId: Long = 0
    /**
     * Assigned only inside loadData's coroutine; every later read of it depends on that load
     * having run.
     */
    private lateinit var cheque: ChequeWithContact

    /**
     * Marks cheque as done.
     */
    private fun markAsDone(chequeId: Long) {
        lifecycleScope.launch {
            val progress = createProgressDialog()
            val transactionSuccess = findViewById<LinearLayout>(R.id.transaction_success_layout)
            val mainLayout = findViewById<LinearLayout>(R.id.main_layout)
            // The repository returns a transaction id, which is passed straight on to the
            // notification.
            val deletedTransactionId = chequeRepo.processCheque(chequeId)
            AmountFormatter.notifyMarkedDone(deletedTransactionId, applicationContext)
            progress.dismiss()
            mainLayout.visibility = View.GONE
            transactionSuccess.visibility = View.VISIBLE
            // The TimerTask runs after the success_message_delay resource, giving the success
            // layout time to stay on screen before the activity changes.
            Timer()
                .schedule(
                    object : TimerTask() {
                        override fun run() {
                            // close this activity
                            finish()
                            overridePendingTransition(0, 0)
                            // Relaunches with this activity's own intent, which still carries
                            // cheque_id, so a fresh instance reloads the cheque in its new state;
                            // the zero transitions on both sides suppress the animation.
                            startActivity(intent)
                            overridePendingTransition(0, 0)
                        }
                    }, resources.getInteger(R.integer.success_message_delay).toLong()
                )
        }
    }

    /**
     * Used to display the images of the cheque on the view
     */
    private fun addImageView(file: File) {
        val imageLayout = findViewById<LinearLayout>(R.id.image_layout)
        val layoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        )
        // The bitmap keeps its own size and is centred inside a fixed 75dp square holder with 5dp
        // margins on every side.
        val image = ImageView(applicationContext)

        layoutParams.gravity = Gravity.CENTER
        image.layoutParams = layoutParams
        image.setImageBitmap(BitmapFactory.decodeFile(file.absolutePath))

        val holderLayoutParams = LinearLayout.LayoutParams(
            AmountFormatter.dpToPx(75),
            AmountFormatter.dpToPx(75)
        )
        holderLayoutParams.setMargins(
            AmountFormatter.dpToPx(5),
            AmountFormatter.dpToPx(5),
            AmountFormatter.dpToPx(5),
            AmountFormatter.dpToPx(5)
        )
        val imageHolder = FrameLayout(applicationContext)
        imageHolder.layoutParams = holderLayoutParams
        imageHolder.addView(image)

        imageLayout.addView(imageHolder)

        // setOnClickListener keeps one listener per view, so after several images a tap anywhere
        // on the strip opens the file from the most recent call.
        imageLayout.setOnClickListener {
            val intent = Intent()
            intent.action = ACTION_VIEW
            intent.setDataAndType(
                FileProvider.getUriForFile(
                    applicationContext,
                    applicationContext.packageName + ".provider", file
                ), "image/*"
            )
            startActivity(intent)
        }
    }

    /**
     * Cancels the processed cheque.
     */
    private fun cancelCheque() {
        lifecycleScope.launch {
            // Reads the processed id before the repository call because the notification after it
            // needs that id; when it is null, the coroutine ends before any dialog is shown.
            val processedTransactionId = cheque.processedTransactionId ?: return@launch
            val progress = createProgressDialog()
            val transactionSuccess = findViewById<LinearLayout>(R.id.transaction_success_layout)
            val mainLayout = findViewById<LinearLayout>(R.id.main_layout)
            // Cancels by cheque id, while the notification below is sent for the processed
            // transaction id.
            chequeRepo.cancelCheque(cheque.id)
            AmountFormatter.notifyDeleted(processedTransactionId, applicationContext)
            progress.dismiss()
            mainLayout.visibility = View.GONE
            transactionSuccess.visibility = View.VISIBLE
            Timer()
                .schedule(
                    object : TimerTask() {
                        override fun run() {
                            // close this activity
                            finish()
                            overridePendingTransition(0, 0)
                            startActivity(intent)
                            overridePendingTransition(0, 0)
                        }
                    }, resources.getInteger(R.integer.success_message_delay).toLong()
                )
        }
    }

    /**
     * Checks only READ_EXTERNAL_STORAGE, even though the request method below also asks for
     * CAMERA.
     */
    private  fun hasReadStoragePermission(): Boolean {
        return ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.READ_EXTERNAL_STORAGE
        ) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Deletes a cheque from the database. This is only used for cheques not yet processed
     */
    private fun deleteCheque() {
        lifecycleScope.launch {
            // Processed cheques must be cancelled first; the menu handler blocks this case as
            // well, with a toast.
            if (cheque.processedTransactionId != null) {
                return@launch
            }
            val progress = createProgressDialog()
            val transactionSuccess = findViewById<LinearLayout>(R.id.transaction_success_layout)
            val mainLayout = findViewById<LinearLayout>(R.id.main_layout)
            // Captured before deletion so the same id can be passed to both the repository and the
            // notification.
            val submittedTxnId = cheque.submittedTransactionId
            chequeRepo.deleteCheque(cheque.id, submittedTxnId)
            AmountFormatter.notifyDeleted(submittedTxnId, applicationContext)
            progress.dismiss()
            mainLayout.visibility = View.GONE
            transactionSuccess.visibility = View.VISIBLE
            // Unlike the other two actions, this timer only closes the activity, because the
            // cheque no longer exists to be shown again.
            Timer()
                .schedule(
                    object : TimerTask() {
                        override fun run() {
                            // close this activity
                            finish()
                        }
                    }, resources.getInteger(R.integer.success_message_delay).toLong()
                )
        }
    }

    private fun loadData() {
        lifecycleScope.launch {
            val progress = createProgressDialog()
            val imageLayout = findViewById<LinearLayout>(R.id.image_layout)
            val expenseAmount = findViewById<TextView>(R.id.expense_amount)
            val transactionDate = findViewById<TextView>(R.id.transaction_date)
            val chequeStatus = findViewById<TextView>(R.id.cheque_status)
            val chequeName = findViewById<TextView>(R.id.cheque)
            val contactName = findViewById<TextView>(R.id.contact)

            // This suspend call sets the shared cheque field; everything below it in the coroutine
            // reads from it.
            cheque = chequeRepo.getCheque(chequeId)
            val amount = cheque.amount
            // Divides the stored amount by 100 for display, so a stored 5000 becomes 50 before
            // toString.
            expenseAmount.text = (amount / 100).toString()
            transactionDate.text = DateFormatter.formatDayLong(
                cheque.dueDate
            )

            val processChequeButton = findViewById<Button>(R.id.process_cheque_btn)

            chequeName.text = cheque.chequeNumber

            // The processed id alone decides the mode. When set, the button cancels; when null, it
            // marks the cheque done. The two branches cover every case.
            if (cheque.processedTransactionId != null) {
                chequeStatus.text = "Processed"
                processChequeButton.text = "Cancel Cheque"
                processChequeButton.setOnClickListener {
                    cancelCheque()
                }
            } else if (cheque.processedTransactionId == null) {
                chequeStatus.text = "Cheque Submitted"
                processChequeButton.text = "Done"
                processChequeButton.setOnClickListener {
                    markAsDone(cheque.id)
                }
            }

            contactName.text = cheque.contactName

            // Images are looked up by the submitted transaction id, not by the cheque id.
            val images = chequeRepo.getChequeImages(cheque.submittedTransactionId)
            if (images.isNotEmpty()) {
                // if data storage is not yet granted, then request permissions
                if (!hasReadStoragePermission()) {
                    // The permission request is asynchronous, and the thumbnails below are added
                    // whatever its result.
                    requestStoragePermissions()
                }
            }
            if (images.isNotEmpty()) {
                imageLayout.visibility = View.VISIBLE
            }
            for (image in images) {
                // Each image's localUrl is first turned into a compressed file; that file is shown
                // and is also the one opened on tap.
                addImageView(ImageCompressor.getCompressedFile(applicationContext, image.localUrl))
            }
            progress.dismiss()
        }
    }

    /**
     * Uses request code 1 and asks for both storage read and camera access.
     */
    private fun requestStoragePermissions() {
        ActivityCompat.requestPermissions(
            this,
            arrayOf(
                android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.CAMERA
            ), 1
        )
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.delete_transaction_menu, menu)
        return true
    }

    /**
     * Delete is refused with a toast for processed cheques. That path returns true so the tap
     * counts as handled without deleting.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.delete_menu -> {
                if (cheque.processedTransactionId != null) {
                    Toast.makeText(
                        applicationContext,
                        "Can't delete a processed cheque. Cancel first",
                        Toast.LENGTH_LONG
                    )
                        .show()
                    return true
                }
                deleteCheque()
                true
            }
            else -> super.onContextItemSelected(item)
        }
    }

    /**
     * The dialog is shown immediately and cannot be cancelled by the user, so every caller must
     * dismiss it once its repository work ends.
     */
    private fun createProgressDialog(): AlertDialog {
        val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val progressView: View = inflater.inflate(R.layout.progress, null)

        val dialogBuilder = AlertDialog.Builder(this)
        dialogBuilder.setCancelable(false)
        dialogBuilder.setView(progressView)
        val dialog = dialogBuilder.create()
        dialog.show()

        return dialog
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Applies the slide-in animation as this instance opens.
        overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left)
        setContentView(R.layout.activity_view_cheque)

        // hide the status bar
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        title = "Cheque Details"

        val db = AccountingDatabase.getDatabase(applicationContext)
        // Read before loadData runs, because that load fetches the cheque by this id.
        chequeId = intent.getLongExtra("cheque_id", 0)
        val chequeDao = db.accountingDao()
        chequeRepo = ChequeRepository(chequeDao)

        loadData()
    }
}
