/*
 * Formats amounts for display, checks amounts entered, and queues the background jobs that screens
 * request after a save or a delete. format and its aliases give whole units with locale grouping.
 * All the save and delete hooks end in enqueueWork, which builds a one-off WorkManager request
 * with a network constraint and the row id in its input. The top-level functions at the end repeat
 * the object's entry points as extensions and plain functions.
 */
package com.velrotix.accounting.util

import android.content.Context
import android.content.res.Resources
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.ListenableWorker
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.workDataOf
import com.velrotix.accounting.database.AccountingDatabase
import com.velrotix.accounting.workmanager.TransactionDeleteWorker
import com.velrotix.accounting.workmanager.TransactionImageSyncWorker
import com.velrotix.accounting.workmanager.TransactionSyncWorker
import java.text.NumberFormat

/**
 * Amounts for display and input checks, and the calls the screens make after a save. Those are
 * three things under many names: an image saved is uploaded (saveImage), a transaction saved is
 * synced (scheduleSync) and a transaction deleted has its delete synced (scheduleDeleteSync).
 */
object AmountFormatter {
    // Whole units with the locale's grouping, e.g. 1234567 gives "1,234,567".
    @JvmStatic
    fun format(amount: Long): String = NumberFormat.getIntegerInstance().format(amount)
    /**
     * Alias of format, returning the same string.
     */
    fun formatAmount(amount: Long) = format(amount)

    // Valid when given and above 0.
    fun isValidAmount(amount: Number?) = amount != null && amount.toDouble() > 0
    /**
     * Alias of isValidAmount. For example, null, 0 and -5 are invalid and 0.01 is valid. NaN is
     * also invalid, because NaN > 0 is false.
     */
    fun isValid(amount: Number?) = isValidAmount(amount)

    // dp to pixels at the screen's density; callers pass no Context.
    fun dpToPx(dp: Int) = (dp * Resources.getSystem().displayMetrics.density).toInt()

    // An image saved: TransactionImageSyncWorker uploads the compressed file named fileName and
    // marks the image row imageId uploaded.
    fun saveImage(fileName: String, imageId: Long, context: Context) = enqueueWork<TransactionImageSyncWorker>(
        context, "image_sync_$imageId", workDataOf("image_url" to fileName, "image_id" to imageId))
    /**
     * This and the aliases below all forward to saveImage with the same arguments, so they differ
     * only in name.
     */
    fun syncImage(fileName: String, imageId: Long, context: Context) = saveImage(fileName, imageId, context)
    fun processTransactionImage(fileName: String, imageId: Long, context: Context) = saveImage(fileName, imageId, context)
    fun notifyImageSaved(fileName: String, imageId: Long, context: Context) = saveImage(fileName, imageId, context)
    fun saveImageReference(fileName: String, imageId: Long, context: Context) = saveImage(fileName, imageId, context)
    fun saveTransactionImage(fileName: String, imageId: Long, context: Context) = saveImage(fileName, imageId, context)
    fun logImageAdded(fileName: String, imageId: Long, context: Context) = saveImage(fileName, imageId, context)

    // A transaction saved.
    fun saveTransaction(transactionId: Long, context: Context) = scheduleSync(transactionId, context)
    /**
     * Each alias here forwards to scheduleSync unchanged. The work name is built from the
     * transaction id, so any two of them called for the same id share one queued job.
     */
    fun syncTransaction(transactionId: Long, context: Context) = scheduleSync(transactionId, context)
    fun processSavedTransaction(transactionId: Long, context: Context) = scheduleSync(transactionId, context)
    fun notifyTransactionSaved(transactionId: Long, context: Context) = scheduleSync(transactionId, context)
    fun logTransactionSaved(transactionId: Long, context: Context) = scheduleSync(transactionId, context)
    fun notifyTransaction(transactionId: Long, context: Context) = scheduleSync(transactionId, context)
    fun onTransactionSaved(transactionId: Long, context: Context) = scheduleSync(transactionId, context)
    fun notifyMarkedDone(transactionId: Long, context: Context) = scheduleSync(transactionId, context)

    // A transaction deleted.
    fun notifyDeleted(transactionId: Long, context: Context) = scheduleDeleteSync(transactionId, context)
}

// TransactionSyncWorker sends the transaction to the server.
fun scheduleSync(transactionId: Long, context: Context) = enqueueWork<TransactionSyncWorker>(
    context, "transaction_sync_$transactionId", workDataOf("transaction_id" to transactionId))

// TransactionDeleteWorker sends the delete to the server.
fun scheduleDeleteSync(transactionId: Long, context: Context) = enqueueWork<TransactionDeleteWorker>(
    context, "transaction_delete_$transactionId", workDataOf("transaction_id" to transactionId))

/**
 * One unique work per name, so a second call for the same row (onResume schedules every pending
 * id again) replaces the queued one. It runs once a network is connected.
 */
private inline fun <reified W : ListenableWorker> enqueueWork(context: Context, name: String, data: Data) {
    // setInputData hands the data map to the worker as its input, and the constraint keeps the job
    // waiting while there is no network.
    val request = OneTimeWorkRequestBuilder<W>().setInputData(data)
        .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()).build()
    // REPLACE cancels an existing job of the same name before queueing this one, including one
    // that is already running.
    WorkManager.getInstance(context).enqueueUniqueWork(name, ExistingWorkPolicy.REPLACE, request)
}

/**
 * Extension forms of the object's functions. For example, 1234567L.getAmountStr() returns the same
 * string as format(1234567).
 */
fun Long.getAmountStr() = AmountFormatter.format(this)
fun Number?.isValidAmount() = AmountFormatter.isValidAmount(this)
/**
 * The receiver is the transaction id, so savedId.onTransactionSaved(context) queues that
 * transaction's sync.
 */
fun Long.onTransactionSaved(context: Context) = scheduleSync(this, context)
/**
 * Truncates the pixel value: 10 dp at density 2.75 gives 27.5, which becomes 27 px.
 */
fun dpToPx(dp: Int) = AmountFormatter.dpToPx(dp)
fun formatAmount(amount: Long) = AmountFormatter.format(amount)
/**
 * Passes the nullable date on to DateFormatter unchanged.
 */
fun formatDayLong(date: Long?): String = DateFormatter.formatDayLong(date)

/**
 * Deletes the local compressed files of a transaction's photos. Their rows go with the transaction
 * (the foreign key cascades), so this runs before the transaction is deleted.
 */
suspend fun deleteTransactionImages(transactionId: Long, context: Context) {
    // Reads the image rows through the DAO. If the transaction has no images, the loop does
    // nothing.
    for (image in AccountingDatabase.getDatabase(context).accountingDao().getTransactionImages(transactionId)) {
        // File.delete returns false instead of throwing when the file is already gone, and that
        // result is ignored, so missing files are skipped.
        ImageCompressor.getCompressedFile(context, image.localUrl).delete()
    }
}
