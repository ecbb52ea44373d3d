/*
 * Downloads transaction history from the server one page per run and stores it in the local Room
 * database, running as a WorkManager coroutine worker. doWork reads a cursor from its input data
 * and may first wipe local data. It turns each returned transaction into account, contact, cheque,
 * image and link rows and inserts them all in one repository call. If the server reports more
 * data, it enqueues another instance of itself carrying the new cursor. On the last page it clears
 * the loading and data-sync flags in the token shared preferences and records that the first sync
 * is complete.
 */
package com.velrotix.accounting.workmanager

import android.content.Context
import android.util.Log
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import com.velrotix.accounting.R
import com.velrotix.accounting.database.AccountingDatabase
import com.velrotix.accounting.database.AccountingDbRepository
import com.velrotix.accounting.database.SummaryRepository
import com.velrotix.accounting.rest.ApiRepository
import com.velrotix.accounting.entity.Account
import com.velrotix.accounting.entity.AccountTransaction
import com.velrotix.accounting.entity.AccountTransactionImage
import com.velrotix.accounting.entity.Cheque
import com.velrotix.accounting.entity.Contact
import com.velrotix.accounting.entity.ContactTransaction
import com.velrotix.accounting.entity.ContactTypeEnum
import java.io.IOException
import java.util.concurrent.TimeUnit

class RePopulateDb(ctx: Context, params:WorkerParameters): CoroutineWorker(ctx, params) {
    /**
     * The same key is read from inputData and written with workDataOf for the next page, so the
     * two must keep using this one string.
     */
    private val lastTransactionKey = "lastTransactionData"
    /**
     * commit writes the flag synchronously, so the value is stored before the caller goes on to
     * the database and network work.
     */
    private fun setLoadingState(isLoading: Boolean) {
        Log.i("RePopulateDb", "Set loading value to $isLoading from repopulateDb")
        val sharedPref =
            applicationContext.getSharedPreferences(applicationContext.getString(R.string.token_shared_pref_name),
                Context.MODE_PRIVATE)
        with(sharedPref.edit()) {
            putBoolean(applicationContext.getString(R.string.loading),isLoading)
            commit()
        }
    }

    private fun getRefreshToken():String? {
        val sharedPref =
            applicationContext.getSharedPreferences(applicationContext.getString(R.string.token_shared_pref_name),
                Context.MODE_PRIVATE)
        // When no token is stored, the supplied default is returned, and doWork treats that as
        // blank.
        return sharedPref.getString(applicationContext.getString(R.string.jwt_refresh_token),"")
    }

    private fun isNewUserLogin():Boolean {
        val sharedPref =
            applicationContext.getSharedPreferences(applicationContext.getString(R.string.token_shared_pref_name),
                Context.MODE_PRIVATE)
        // The flag is only read here and is never reset by this worker.
        return sharedPref.getBoolean(applicationContext.getString(R.string.new_user_login),false)
    }
    private fun clearNeedDataSync() {
        val sharedPref =
            applicationContext.getSharedPreferences(applicationContext.getString(R.string.token_shared_pref_name),
                Context.MODE_PRIVATE)
        // apply writes in the background, unlike the commit in setLoadingState.
        with(sharedPref.edit()) {
            putBoolean(applicationContext.getString(R.string.need_data_sync), false)
            apply()
        }
    }
    override suspend fun doWork(): Result {
        // With no refresh token the worker retries before touching the loading flag or the
        // database.
        if (getRefreshToken().isNullOrBlank()) {
            return Result.retry()
        }
        // The flag is set true on every page but set false only on the last one, so it stays true
        // across retries and failed runs.
        setLoadingState(true)
        val db = AccountingDatabase.getDatabase(applicationContext)
        val dao = db.accountingDao()
        val repository = AccountingDbRepository(dao)
        try {
            Log.i("RePopulateDb","RePopulateDb started")
            // A missing key gives -1, which marks the first page of a sync chain.
            val lastTransactionId = inputData.getInt(lastTransactionKey, -1)
            // Wiping only when the cursor is -1 keeps later pages from erasing earlier ones: page
            // one with -1 clears, while a follow-up page with cursor 500 keeps its rows.
            if(isNewUserLogin() && lastTransactionId == -1) {
                Log.i("RePopulateDb","Nuke DB")
                repository.clearAllData()
            }
            // execute runs the request synchronously inside the worker's coroutine.
            val response = ApiRepository.fetchAllData(lastTransactionId).execute()
            // A non-successful HTTP status skips to the retry at the end of the method.
            if (response.isSuccessful) {
                response.body()?.let {
                    val contacts = mutableListOf<Contact>()
                    val accountTransactions = mutableListOf<AccountTransaction>()
                    val accountTransactionImages = mutableListOf<AccountTransactionImage>()
                    val contactTransactions = mutableListOf<ContactTransaction>()
                    val cheques = mutableListOf<Cheque>()
                    // Keying by id removes duplicate accounts: two transactions that both debit
                    // account 7 yield one Account row, and the last one seen wins.
                    val accounts = mutableMapOf<Long, Account>()
                    // A null transactions list is treated as empty, so the insert still runs with
                    // empty lists.
                    it.transactions.orEmpty().forEach { item ->
                        item.contact?.let { contact ->
                            contacts.add(Contact(contact.id, contact.name, contact.contact, ContactTypeEnum.valueOf(contact.contactType.name).id, contact.createdDate))
                            contactTransactions.add(ContactTransaction(0, contact.id, item.transaction_id, contact.createdDate, contact.createdDate))
                        }
                        item.document?.let { doc ->
                            cheques.add(Cheque(doc.id, doc.number, doc.contactId, item.amount, doc.dueDate, doc.submittedTransatcionId, doc.processedTransatcionId, doc.dueDate, item.updatedTime))
                        }
                        item.imageUrls.forEach { imageUrl ->
                            accountTransactionImages.add(AccountTransactionImage(0, item.transaction_id, imageUrl, imageUrl, true))
                        }
                        accountTransactions.add(AccountTransaction(item.transaction_id, item.debitAccount.id, item.creditAccount.id, item.amount,item.transactionType, item.document?.number,item.comment, true, item.comment, item.createdTime, item.updatedTime))
                        // Each transaction adds both its debit and credit accounts to the map.
                        accounts[item.debitAccount.id] = Account(item.debitAccount.id, item.debitAccount.name, item.debitAccount.accountType.id)
                        accounts[item.creditAccount.id] = Account(item.creditAccount.id, item.creditAccount.name, item.creditAccount.accountType.id)
                    }

                    // Mark as synced
                    accountTransactions.forEach { transaction ->
                        transaction.synced = true
                    }
                    //One shot insertion
                    repository.insertAll(accounts.values.toList(), contacts, accountTransactions, cheques, accountTransactionImages, contactTransactions)
                    //Schedule next call
                    it.isMoreAvailable?.let { moreAvailable ->
                        if (moreAvailable.status) {
                            // The next page starts from the last transaction id the server
                            // reported.
                            val data = workDataOf(lastTransactionKey to moreAvailable.lastTransactionId)
                            val constraints = Constraints.Builder()
                                .setRequiredNetworkType(NetworkType.CONNECTED)
                                .build()
                            // The next page waits for a connected network and, on retry, backs off
                            // exponentially from 10 seconds.
                            val nextPageRequest =
                                OneTimeWorkRequestBuilder<RePopulateDb>().setConstraints(constraints)
                                    .setInputData(data).setBackoffCriteria(
                                        BackoffPolicy.EXPONENTIAL,
                                        10,
                                        TimeUnit.SECONDS
                                    ).build()
                            // Adding the cursor gives each page its own unique work name, so
                            // REPLACE only swaps out a queued request for the same cursor.
                            val dataSyncWorkName =
                                applicationContext.getString(R.string.data_sync_work_unique_name) + moreAvailable.lastTransactionId
                            WorkManager.getInstance(applicationContext).enqueueUniqueWork(dataSyncWorkName, ExistingWorkPolicy.REPLACE, nextPageRequest)
                        } else {
                            // Final page: the loading flag is cleared first, then the sync flag,
                            // then the first-sync marker in the database.
                            setLoadingState(false)
                            clearNeedDataSync()
                            markFirstSyncComplete()
                        }
                    }
                }
                // Success is also returned when the body or isMoreAvailable is null; then no next
                // page is queued and the flags stay as they are.
                return Result.success()
            }
        } catch (e: IOException) {
            // IOException and every other exception both fall through to a retry.
            e.printStackTrace()
            Log.d("RePopulateDb", e.message.orEmpty())
        } catch (e: Exception) {
            e.printStackTrace()
            Log.d("RePopulateDb", e.message.orEmpty())
        }
        Log.i("RePopulateDb","RePopulateDb failed, retry")
        return Result.retry()
    }

    // Marks the first sync as complete
    internal suspend fun markFirstSyncComplete() {
        // Uses the same shared database as doWork and stores the first-sync marker through
        // SummaryRepository.
        val database = AccountingDatabase.getDatabase(applicationContext)
        val summaryRepository = SummaryRepository(database.accountingDao())
        summaryRepository.setFirstSyncComplete(true)
    }
}
