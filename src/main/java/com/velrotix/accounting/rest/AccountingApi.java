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

import d.a.g_2;

import i.s.l;
import i.s.q;

/**
 * Each annotation value is a path relative to the base address set when the client is built.
 */
public interface AccountingApi {
    @i.s.e_2("pricing")
    g_2<PricingResponse> getPricing();

    /**
     * A null argument leaves that query parameter out. ApiRepository.fetchAllData maps -1 to null
     * for this.
     */
    @i.s.e_2("data")
    i.b_2<AllDataResponse> getAllData(@q("lastTransactionId") Integer lastTransactionId, @q("latestTransactionId") Integer latestTransactionId);

    @l("presigned")
    i.b_2<SignedUrlResponse> requestSignedUrl(@i.s.a_2 SignedUrlRequest signedUrlRequest);

    /**
     * TokenRefreshInterceptor calls this through the login client, so the refresh request is never
     * routed through that interceptor itself.
     */
    @l("refresh")
    i.b_2<RefreshTokenResponse> refreshToken(@i.s.a_2 RefreshTokenRequest refreshTokenRequest);

    /**
     * The three PDF calls share the "pdf" path and differ only in the body they post.
     */
    @l("pdf")
    g_2<PdfResponse> createCustomerCreditPdf(@i.s.a_2 CustomerCreditPdfData customerCreditPdfData);

    @l("pdf")
    g_2<PdfResponse> createPdfReport(@i.s.a_2 PdfReportData pdfReportData);

    @l("pdf")
    g_2<PdfResponse> createPurchasePdf(@i.s.a_2 PurchasePdfData purchasePdfData);

    @l("verify")
    g_2<VerifyOtpResponse> verifyOtp(@i.s.a_2 VerifyOtp verifyOtp);

    @l("otp")
    g_2<SendOtpResponse> sendOtp(@i.s.a_2 OtpRequest otpRequest);

    @l("transaction")
    i.b_2<ApiResponse> syncTransaction(@i.s.a_2 TransactionSyncItem transactionSyncItem);

    @l("delete")
    i.b_2<ApiResponse> deleteRecord(@i.s.a_2 DeleteRequest deleteRequest);

    @l("user")
    g_2<ApiResponse> updateUser(@i.s.a_2 UpdateUser updateUser);
}
