/*
 * Uploads one locally stored transaction image in the background. After the refresh-token check,
 * it compresses the file named in the input data and asks the app's API for a signed upload URL.
 * It sends the JPEG to that URL through a separate Retrofit instance and only then marks the image
 * as synced in the local database. Every failed response or exception returns retry, and the
 * loading flag is cleared in finally.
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
import com.velrotix.accounting.models.SignedUrlResponse
import com.velrotix.accounting.rest.ApiRepository
import com.velrotix.accounting.rest.SignedUploadApi
import com.velrotix.accounting.util.ImageCompressor
import okhttp3.MediaType
import okhttp3.RequestBody
import retrofit2.Response
import retrofit2.Retrofit
import java.io.File

class TransactionImageSyncWorker(ctx: Context, params: WorkerParameters): CoroutineWorker(ctx, params) {

    private val tag = TransactionImageSyncWorker::class.java.simpleName

    /**
     * Stores the loading flag synchronously with commit in the token preferences file.
     */
    private fun setLoading(loading: Boolean) {
        Log.i(tag, "Set loading value")
        with(applicationContext.getSharedPreferences(applicationContext.getString(R.string.token_shared_pref_name), Context.MODE_PRIVATE).edit()) {
            putBoolean(applicationContext.getString(R.string.loading), loading)
            commit()
        }
    }

    private fun getRefreshToken(): String? {
        return applicationContext.getSharedPreferences(applicationContext.getString(R.string.token_shared_pref_name), Context.MODE_PRIVATE).getString(applicationContext.getString(R.string.jwt_refresh_token), "")
    }

    private fun redirectToLogin() {
        val intent = Intent(applicationContext, LoginActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        applicationContext.startActivity(intent)
    }

    override suspend fun doWork(): Result {

        // Because the token check sits inside try, its early return still runs finally, so
        // setLoading(false) is called even though the flag was never set on that path.
        return try {
            val refreshToken = getRefreshToken()
            if (refreshToken.isNullOrBlank()) {
                // No refresh token stored, so ask the user to log in again
                Log.i(tag, "No refresh token. Showing login screen")
                redirectToLogin()
                return Result.retry()
            }

            val dao = AccountingDatabase.getDatabase(applicationContext).accountingDao()
            val accountingDbRepository = AccountingDbRepository(dao)

            setLoading(true)
            // image_url carries a local file path, and if it is absent the !! below throws, which
            // the catch turns into a retry; image_id falls back to 0.
            val uploadFilePath = inputData.getString("image_url")
            val imageId = inputData.getLong("image_id", 0)

            val imageFile: File = ImageCompressor.getCompressedFile(applicationContext, uploadFilePath!!)
            // When the compressed file does not exist, the work ends as success, so no further
            // attempt is scheduled for it.
            if (!imageFile.exists()) {
                Result.success()
            } else {
                // The signed URL is requested for the compressed file's name with a fixed
                // image/jpeg type, which matches the media type of the upload body below.
                val uploadUrlResponse: Response<SignedUrlResponse> = ApiRepository.requestSignedUrl(imageFile.name, "image/jpeg").execute()
                Log.i(tag, "Got signed url " + uploadUrlResponse.body()?.url)
                if (!uploadUrlResponse.isSuccessful) {
                    Result.retry()
                } else {
                    // Got signed url, upload the image to it
                    val imageFileBody: RequestBody = RequestBody.create(MediaType.parse("image/jpeg"), imageFile)
                    // Placeholder base url; the signed url is passed with the call
                    val retrofit: Retrofit = Retrofit.Builder()
                        .baseUrl("http://www.dummy.com/")
                        .build()
                    val signedUploadApi: SignedUploadApi = retrofit.create(SignedUploadApi::class.java)
                    val uploadImageResponse: Response<Void> = signedUploadApi.uploadToSignedUrl(uploadUrlResponse.body()?.url, imageFileBody).execute()
                    Log.i(tag, "Trying to upload " + uploadUrlResponse.body()?.url)
                    // A rejected upload leaves the database untouched, and the retried run starts
                    // over from the token check and requests a fresh signed URL.
                    if (!uploadImageResponse.isSuccessful) {
                        Log.i(tag, "Upload failed for file " + imageFile.name)
                        Result.retry()
                    } else {
                        Log.i(tag, "Upload success for file " + imageFile.name)
                        // The image is now served under its file name, so the row is marked
                        // uploaded with that name.
                        accountingDbRepository.markImageSynced(imageId, imageFile.name)
                        Result.success()
                    }
                }
            }
        } catch(e: Exception) {
            // Any exception, including I/O errors from either execute call, is printed and logged
            // and then converted to a retry.
            e.printStackTrace()
            Log.i(tag, "Exception in transaction sync "+ e.message)
            Result.retry()
        } finally {
            setLoading(false)
        }
    }
}
