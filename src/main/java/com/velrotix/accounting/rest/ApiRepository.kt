/*
 * Gives screens and workers one place to call the server. Each method builds a request body from
 * its arguments where one is needed, and returns the result of one of two AccountingApi instances.
 * PDF reports, the user update, the full data fetch, sync, delete and signed URLs go through
 * accountingService, while pricing and the two OTP steps go through loginService. Methods
 * returning Single are cold Rx sources that send nothing until subscribed. Methods returning Call
 * leave it to the caller to execute or enqueue the request.
 */
package com.velrotix.accounting.rest

import com.velrotix.accounting.models.AllDataResponse
import com.velrotix.accounting.models.ApiResponse
import com.velrotix.accounting.models.CustomerCreditPdfData
import com.velrotix.accounting.models.DeleteRequest
import com.velrotix.accounting.models.OtpRequest
import com.velrotix.accounting.models.PdfReportData
import com.velrotix.accounting.models.PdfResponse
import com.velrotix.accounting.models.PricingResponse
import com.velrotix.accounting.models.PurchasePdfData
import com.velrotix.accounting.models.SendOtpResponse
import com.velrotix.accounting.models.SignedUrlRequest
import com.velrotix.accounting.models.SignedUrlResponse
import com.velrotix.accounting.models.TransactionSyncItem
import com.velrotix.accounting.models.UpdateUser
import com.velrotix.accounting.models.VerifyOtp
import com.velrotix.accounting.models.VerifyOtpResponse

import io.reactivex.Single
import retrofit2.Call

/**
 * Singleton front for both clients. The accounting client attaches the stored token, while the
 * login client is used for pricing, OTP and verification and sends no token.
 */
object ApiRepository {
    /**
     * Returns the object itself, for callers that reach it as ApiRepository.instance.
     */
    val instance: ApiRepository get() = this

    /**
     * Neither client is built until its getter first runs. The lazy builds the accounting client
     * through AccountingApiClient, and the login client, which has no token interceptor, through
     * LoginApiClient.
     */
    private val accountingService: AccountingApi by lazy { AccountingApiClient.factory.createApi() }
    private val loginService: AccountingApi by lazy { LoginApiClient.factory.createApi() }

    fun fetchPricing(): Single<PricingResponse> {
        // Pricing goes through the login client, so it is sent without the Authorization header.
        return loginService.getPricing()
    }

    fun createCustomerCreditPdf(customerCreditPdfData: CustomerCreditPdfData): Single<PdfResponse> {
        // Like the other PDF methods, this passes the data through unchanged. No request is made
        // until the Single is subscribed to.
        return accountingService.createCustomerCreditPdf(customerCreditPdfData)
    }

    fun createPdfReport(pdfReportData: PdfReportData): Single<PdfResponse> {
        return accountingService.createPdfReport(pdfReportData)
    }

    fun createPurchasePdf(purchasePdfData: PurchasePdfData): Single<PdfResponse> {
        return accountingService.createPurchasePdf(purchasePdfData)
    }

    fun sendOtp(mobileNumber: String): Single<SendOtpResponse> {
        // OTP sending goes through the login client and carries no stored token.
        return loginService.sendOtp(OtpRequest(mobileNumber))
    }

    /**
     * -1 means "absent", so an id of -1 can never be sent. For example, fetchAllData(120, -1)
     * sends only lastTransactionId=120. Both default to -1: with both defaults, the request goes
     * out with no query parameters.
     */
    fun fetchAllData(lastTransactionId: Int = -1, latestTransactionId: Int = -1): Call<AllDataResponse> {
        // -1 leaves the query parameter out
        val lastId = if (lastTransactionId != -1) lastTransactionId else null
        val latestId = if (latestTransactionId != -1) latestTransactionId else null
        // getAllData receives nullable Ints, so fetchAllData(latestTransactionId = 300) calls it
        // with (null, 300).
        return accountingService.getAllData(lastId, latestId)
    }

    fun deleteRecord(id: Long): Call<ApiResponse> {
        // The id is wrapped in a DeleteRequest body. The returned Call has not been run yet.
        return accountingService.deleteRecord(DeleteRequest(id))
    }

    fun syncTransaction(transactionSyncItem: TransactionSyncItem): Call<ApiResponse> {
        return accountingService.syncTransaction(transactionSyncItem)
    }

    fun requestSignedUrl(fileName: String, fileType: String): Call<SignedUrlResponse> {
        // fileName and fileType go into the request body in that order.
        return accountingService.requestSignedUrl(SignedUrlRequest(fileName, fileType))
    }

    fun updateUser(storeName: String): Single<ApiResponse> {
        // Only the store name is sent, wrapped in UpdateUser.
        return accountingService.updateUser(UpdateUser(storeName))
    }

    fun verifyOtp(mobileNumber: String, otp: String): Single<VerifyOtpResponse> {
        // Verification also uses the login client, which has no stored token attached.
        return loginService.verifyOtp(VerifyOtp(mobileNumber, otp))
    }
}
