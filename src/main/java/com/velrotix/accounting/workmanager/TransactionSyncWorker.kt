/*
 * Pushes one locally stored transaction to the remote API as a WorkManager background job. doWork
 * checks for a stored refresh token, then loads the transaction and its contact, cheque, images
 * and two accounts through AccountingDbRepository. It packs them into a TransactionSyncItem and
 * sends it synchronously. A loading boolean in the shared preferences file is set while the work
 * runs. On a successful response the transaction is marked synced and saved; every other outcome
 * returns Result.retry().
 */
package com.velrotix.accounting.workmanager

import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker.Result
import androidx.work.WorkerParameters
import com.velrotix.accounting.LoginActivity
import com.velrotix.accounting.R
import com.velrotix.accounting.database.AccountingDatabase
import com.velrotix.accounting.database.AccountingDbRepository
import com.velrotix.accounting.rest.ApiRepository
import com.velrotix.accounting.entity.AccountTypeEnum
import com.velrotix.accounting.entity.ContactTypeEnum
import com.velrotix.accounting.models.AccountSyncItem
import com.velrotix.accounting.models.ChequeSyncItem
import com.velrotix.accounting.models.ContactSyncItem
import com.velrotix.accounting.models.TransactionSyncItem

class TransactionSyncWorker(
    ctx: Context, params: WorkerParameters
) : CoroutineWorker(ctx, params) {

    private val tag = TransactionSyncWorker::class.java.simpleName

    /**
     * commit() writes synchronously, so the flag is stored before doWork moves on to the next
     * step.
     */
    private fun setLoading(value: Boolean) {
        Log.i(tag, "Set loading value")
        val sp =  applicationContext.getSharedPreferences(applicationContext.getString(R.string.token_shared_pref_name),Context.MODE_PRIVATE)
        val editor = sp.edit()
        editor.putBoolean(applicationContext.getString(R.string.loading), value)
        editor.commit()
    }

    /**
     * A missing key yields an empty string, which doWork treats the same as a null or blank token.
     */
    private fun getRefreshToken() :String? {
        val sp = applicationContext
            .getSharedPreferences(applicationContext.getString(R.string.token_shared_pref_name), Context.MODE_PRIVATE)

       return sp.getString(applicationContext.getString(R.string.jwt_refresh_token),"")
    }

    private fun redirectToLogin() {
        val loginPage = Intent(applicationContext, LoginActivity::class.java)
        // NEW_TASK is needed to start an activity from the application context; CLEAR_TOP removes
        // activities above an existing login screen.
        loginPage.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
        applicationContext.startActivity(loginPage)
    }

    override suspend fun doWork(): Result {
        return try {
            val refreshToken = getRefreshToken()
            if (refreshToken.isNullOrBlank()) {
                Log.i(tag, "No refresh token. Showing login screen")
                redirectToLogin()
                // Returning retry instead of failure keeps the work scheduled, so it can run again
                // after the user logs in.
                return Result.retry()
            }

            val db = AccountingDatabase.getDatabase(applicationContext)
            val accDao = db.accountingDao()
            val dbRepo = AccountingDbRepository(accDao)
            setLoading(true)
            // A missing input key gives -1, which is still passed to findTransaction; a null
            // result then leads to a retry.
            val transactionId = inputData.getLong("transaction_id",-1)
            val transaction = dbRepo.findTransaction(transactionId)

            if (transaction == null) {
                return Result.retry()
            }

            val contact = dbRepo.getContact(transaction.id)

            // The "None" remark is set on the loaded entity, so it is stored only if the sync
            // succeeds and saveTransaction runs.
            if (transaction.remark.isNullOrBlank()) {
                transaction.remark = "None"
            }

            // Contact and cheque are optional, and null is sent when either is absent;
            // contactTypeId is converted to Int for the enum lookup.
            val contactItem = contact?.let {
                ContactSyncItem(it.id,it.name,it.phone,
                    ContactTypeEnum.from(it.contactTypeId.toInt()),
                    it.createdDate)
            }
            val images = dbRepo.getTransactionImages(transaction.id)
            val cheque = dbRepo.getCheque(transaction.id)
            val chequeItem = cheque?.let {
                ChequeSyncItem(it.id,it.number,it.submittedTransactionId,
                    it.processedTransactionId,it.contactId,it.dueDate)
            }
            // Both accounts are dereferenced directly, so any exception from these lookups ends in
            // the catch block and a retry.
            val debitAccount = dbRepo.findAccount(transaction.debitAccount)
            val creditAccount = dbRepo.getAccount(transaction.creditAccount)

            val debitAccountItem = AccountSyncItem(debitAccount.id,debitAccount.name,
                AccountTypeEnum.from(debitAccount.accountTypeId.toInt()))
            val creditAccountItem = AccountSyncItem(creditAccount.id,creditAccount.name,
                AccountTypeEnum.from(creditAccount.accountTypeId.toInt()))

            // Only the local image paths are sent, not the image data.
            val imageUrls = images.map { it.localUrl }

            val syncItem = TransactionSyncItem(
                transaction.id,
                transaction.type,
                transaction.amount,
                debitAccountItem,
                creditAccountItem,
                contactItem,
                transaction.comment ?: "",
                chequeItem,
                transaction.createdDate,
                transaction.updatedDate,
                transaction.createdDate,
                imageUrls
                )

            Log.i(tag, "Sync transaction $transactionId")
            // execute() runs the call synchronously on the worker's thread and returns once a
            // response arrives or an exception is thrown.
            val response = ApiRepository.instance.syncTransaction(syncItem).execute()

            if (response.isSuccessful) {
                transaction.synced = true
                dbRepo.saveTransaction(transaction)
                Result.success()
            } else {
                Result.retry()
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
            Log.i(tag, "Exception in transaction sync " + ex.message)
            Result.retry()
        } finally {
            // The loading flag is cleared on every exit path
            setLoading(false)
        }
    }
}
