/*
 * Saves a sale when the pay button is tapped. It parses and checks the amount, converts it to
 * hundredths, logs it, records the sale, stores each captured image against the returned id, and
 * then finishes the activity after a delay with a data-changed result. It reads and writes state
 * on AddSaleActivity, including transactionId, selectedAccountId, transactionDate, imageNames and
 * trackingHelper. Database work runs in a coroutine on the activity's lifecycleScope, and the
 * passed-in views change from the progress state to the success state once that work completes.
 */
package com.velrotix.accounting.sale

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.velrotix.accounting.R
import com.velrotix.accounting.database.AccountingDatabase
import com.velrotix.accounting.database.TransactionImageRepository
import com.velrotix.accounting.database.TransactionRecorder
import com.velrotix.accounting.entity.AccountEnum
import com.velrotix.accounting.util.AmountFormatter
import com.velrotix.accounting.util.DataChangeEvent
import kotlinx.coroutines.launch
import java.util.Timer
import java.util.TimerTask

class PayClickListener(
        private val activity: AddSaleActivity,
        private val amountInput: EditText,
        private val commentText: TextView,
        private val payButton: Button,
        private val progressBar: ProgressBar,
        private val payLayout: LinearLayout,
        private val successLayout: LinearLayout
) : View.OnClickListener {

    override fun onClick(v: View) {

        // The database handle, DAO and recorder are looked up again on each tap rather than kept
        // as fields.
        val db = AccountingDatabase.getDatabase(activity);
        val dao = db.accountingDao()
        val transactionRecorder = TransactionRecorder(dao);

        val amount = amountInput.text.toString().toDoubleOrNull()
        val comment = commentText.text.toString()

        if (AmountFormatter.isValidAmount(amount)) {
            // Amounts are stored as hundredths, rounded to the nearest; 12.5 becomes 1250.
            val value = Math.round(amount!!*100);

            activity.trackingHelper.logTransactionAdded("sale", value)

            // A button with visibility GONE cannot receive another tap while this save is in
            // progress.
            payButton.visibility = View.GONE
            progressBar.visibility = View.VISIBLE

            // An id of 0 means no account was chosen, so the sale falls back to the Cash account,
            // and that choice is written back to the activity.
            if(activity.selectedAccountId == 0L) {
                activity.selectedAccountId = AccountEnum.Cash.getId();
            }

            activity.lifecycleScope.launch {
                // The returned id, rather than activity.transactionId, keys each image row and the
                // saveTransaction call below.
                val transactionId =
                        transactionRecorder.recordSale(activity.transactionId, value, activity.transactionDate,
                                activity.selectedAccountId,
                                AccountEnum.Sale.getId(), comment.trim(), "Sale");

                // Each image name gets its own database row, and the new row id is passed to
                // saveImage with the name; an empty list skips this loop.
                for(name in activity.imageNames){
                    val imageId = TransactionImageRepository(dao).addTransactionImage(transactionId, name)


                    AmountFormatter.saveImage(name, imageId, activity.applicationContext);

                }
                AmountFormatter.saveTransaction(transactionId, activity.applicationContext);


                // The coroutine runs sequentially on lifecycleScope's main dispatcher, so these
                // view changes happen only after every database call above has returned.
                payLayout.visibility = View.GONE
                successLayout.visibility = View.VISIBLE

                // Finishing is delayed by success_message_delay so the success layout stays
                // visible briefly. The timer's thread ends once its one task has run.
                val timer = Timer()
                timer.schedule(object : TimerTask() {
                    override fun run() {
                        val intent = Intent()
                        // SaleListActivity's onActivityResult looks for this extra and reloads its
                        // list when it is true.
                        intent.putExtra(DataChangeEvent.DATA_CHANGED.name, true)
                        activity.setResult(Activity.RESULT_OK, intent)
                        activity.finish()
                        timer.cancel()
                    }
                }, activity.resources.getInteger(R.integer.success_message_delay).toLong())
            }
        } else {
            // An invalid amount leaves every view as it was and saves nothing.
            Toast.makeText(activity.applicationContext, "Enter valid amount", Toast.LENGTH_SHORT).show()
        }
    }
}
