/*
 * Deletes one transaction in the background. It first checks for a stored refresh token, then
 * raises a shared loading flag. It asks the server to delete the record whose id arrives in the
 * input data and drops the local row only after the server accepts. Server errors and exceptions
 * return retry, while a missing id ends the work as success.
 */
package com.velrotix.accounting.workmanager

import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.velrotix.accounting.LoginActivity
import com.velrotix.accounting.R
import com.velrotix.accounting.database.AccountingDatabase
import com.velrotix.accounting.database.AccountingDbRepository
import com.velrotix.accounting.rest.ApiRepository

class TransactionDeleteWorker(ctx: Context, params: WorkerParameters): CoroutineWorker(ctx, params) {

    private val tag = TransactionDeleteWorker::class.java.simpleName

    /**
     * Writes the loading flag into the same preferences file that holds the tokens, and commit
     * writes it synchronously, so the flag is stored before the worker moves on.
     */
    private fun setLoading(loading: Boolean) {
        Log.i(tag, "Set loading value")
        with(applicationContext.getSharedPreferences(applicationContext.getString(R.string.token_shared_pref_name), Context.MODE_PRIVATE).edit()) {
            putBoolean(applicationContext.getString(R.string.loading), loading)
            commit()
        }
    }

    /**
     * Returns the stored refresh token, or an empty string when none is saved, which doWork treats
     * the same as null.
     */
    private fun getRefreshToken(): String? {
        return applicationContext.getSharedPreferences(applicationContext.getString(R.string.token_shared_pref_name), Context.MODE_PRIVATE).getString(applicationContext.getString(R.string.jwt_refresh_token), "")
    }

    private fun redirectToLogin() {
        val intent = Intent(applicationContext, LoginActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        applicationContext.startActivity(intent)
    }

    override suspend fun doWork(): Result {

        // get refreshToken from shared preference
        val refreshToken = getRefreshToken()
        if (refreshToken.isNullOrBlank()) {
            // No refresh token stored, so ask the user to log in again
            Log.i(tag, "No refresh token. Showing login screen")
            redirectToLogin()
            // This return comes before the loading flag is set, so there is nothing to clear here.
            return Result.retry()
        }

        setLoading(true)

        val dao = AccountingDatabase.getDatabase(applicationContext).accountingDao()
        val accountingDbRepository = AccountingDbRepository(dao)
        // get record to delete id
        val id = inputData.getLong("transaction_id", -1)
        // -1 is the default when no transaction_id was supplied, and with nothing to delete the
        // work ends as success rather than being retried.
        if (id == -1L) {
            setLoading(false)
            return Result.success()
        }

        return try {
            // Delete on the server first, then remove the local record
            val deleteRecordResponse = ApiRepository.deleteRecord(id).execute()
            if (!deleteRecordResponse.isSuccessful) {
                Result.retry()
            } else {
                accountingDbRepository.deleteDeletedTransaction(id)
                Result.success()
            }
        } catch (e: Exception) {
            // Any thrown exception, such as a network error from execute, is turned into a retry,
            // and the local row is kept.
            Result.retry()
        } finally {
            // The loading flag is cleared on every exit path
            setLoading(false)
        }
    }
}
