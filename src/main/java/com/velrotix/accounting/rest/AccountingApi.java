/*
 * Declares the backend's HTTP calls as a Retrofit interface, with paths resolved against the base
 * URL chosen in the client factories. Calls returning Single need the RxJava2 call adapter those
 * factories register, while calls returning Call are run by the caller through execute or enqueue.
 * TokenRefreshInterceptor relies on refreshToken being a Call so it can run it synchronously.
 */
package com.velrotix.accounting.rest;

import com.velrotix.accounting.models.AllDataResponse;
import com.velrotix.accounting.models.ApiResponse;
import com.velrotix.accounting.models.CustomerCreditPdfData;
import com.velrotix.accounting.models.DeleteRequest;
import com.velrotix.accounting.models.OtpRequest;
import com.velrotix.accounting.models.PdfReportData;
import com.velrotix.accounting.models.PdfResponse;
import com.velrotix.accounting.models.PricingResponse;
import com.velrotix.accounting.models.PurchasePdfData;
import com.velrotix.accounting.models.RefreshTokenRequest;
import com.velrotix.accounting.models.RefreshTokenResponse;
import com.velrotix.accounting.models.SendOtpResponse;
import com.velrotix.accounting.models.SignedUrlRequest;
import com.velrotix.accounting.models.SignedUrlResponse;
import com.velrotix.accounting.models.TransactionSyncItem;
import com.velrotix.accounting.models.UpdateUser;
import com.velrotix.accounting.models.VerifyOtp;
import com.velrotix.accounting.models.VerifyOtpResponse;

import io.reactivex.Single;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface AccountingApi {
    @GET("pricing")
    Single<PricingResponse> getPricing();

    @GET("data")
    Call<AllDataResponse> getAllData(@Query("lastTransactionId") Integer lastTransactionId, @Query("latestTransactionId") Integer latestTransactionId);

    @POST("presigned")
    Call<SignedUrlResponse> requestSignedUrl(@Body SignedUrlRequest signedUrlRequest);

    @POST("refresh")
    Call<RefreshTokenResponse> refreshToken(@Body RefreshTokenRequest refreshTokenRequest);

    @POST("pdf")
    Single<PdfResponse> createCustomerCreditPdf(@Body CustomerCreditPdfData customerCreditPdfData);

    @POST("pdf")
    Single<PdfResponse> createPdfReport(@Body PdfReportData pdfReportData);

    @POST("pdf")
    Single<PdfResponse> createPurchasePdf(@Body PurchasePdfData purchasePdfData);

    @POST("verify")
    Single<VerifyOtpResponse> verifyOtp(@Body VerifyOtp verifyOtp);

    @POST("otp")
    Single<SendOtpResponse> sendOtp(@Body OtpRequest otpRequest);

    @POST("transaction")
    Call<ApiResponse> syncTransaction(@Body TransactionSyncItem transactionSyncItem);

    @POST("delete")
    Call<ApiResponse> deleteRecord(@Body DeleteRequest deleteRequest);

    @POST("user")
    Single<ApiResponse> updateUser(@Body UpdateUser updateUser);
}
