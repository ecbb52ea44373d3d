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
import com.velrotix.accounting.models.SendOtpResponse;
import com.velrotix.accounting.models.SignedUrlRequest;
import com.velrotix.accounting.models.SignedUrlResponse;
import com.velrotix.accounting.models.TransactionSyncItem;
import com.velrotix.accounting.models.UpdateUser;
import com.velrotix.accounting.models.VerifyOtp;
import com.velrotix.accounting.models.VerifyOtpResponse;

import e.b0.g_2;
import e.z.d.k;
import e.z.d.m;
import e.z.d.r;

/**
 * Singleton front for both clients. The accounting client attaches the stored token, while the
 * login client is used for pricing, OTP and verification and sends no token.
 */
public final class ApiRepository {
    // Metadata of the lazily delegated service properties.
    static final g_2[] propertyDelegates;

    static {
        // Index 0 must be accountingService and index 1 loginService, because the two getters read
        // these fixed positions.
        g_2[] delegates = new g_2[2];
        m accountingServiceProperty = new m(r.a(ApiRepository.class), "accountingService",
                "getAccountingService()Lcom/velrotix/accounting/rest/AccountingApi;");
        r.a(accountingServiceProperty);
        delegates[0] = accountingServiceProperty;
        m loginServiceProperty = new m(r.a(ApiRepository.class), "loginService",
                "getLoginService()Lcom/velrotix/accounting/rest/AccountingApi;");
        r.a(loginServiceProperty);
        delegates[1] = loginServiceProperty;
        propertyDelegates = delegates;
    }

    public static final ApiRepository instance = new ApiRepository();
    /**
     * Neither client is built until its getter first runs. The initializer classes below supply
     * the value at that point.
     */
    private static final e.f_2 accountingApiLazy = e.g_2.a(AccountingServiceInitializer.instance);
    private static final e.f_2 loginApiLazy = e.g_2.a(LoginServiceInitializer.instance);

    private ApiRepository() {
    }

    private final AccountingApi getAccountingService() {
        e.f_2 lazy = accountingApiLazy;
        g_2 property = propertyDelegates[0];
        return (AccountingApi) lazy.getValue();
    }

    private final AccountingApi getLoginService() {
        e.f_2 lazy = loginApiLazy;
        g_2 property = propertyDelegates[1];
        return (AccountingApi) lazy.getValue();
    }

    public final d.a.g_2<PricingResponse> fetchPricing() {
        // Pricing goes through the login client, so it is sent without the Authorization header.
        return getLoginService().getPricing();
    }

    /**
     * invoke runs only when the lazy first needs the accounting client. It builds that client
     * through AccountingApiClient.
     */
    static final class AccountingServiceInitializer extends k<AccountingApi> implements e.z.c.a_2<AccountingApi> {
        public static final AccountingServiceInitializer instance = new AccountingServiceInitializer();

        AccountingServiceInitializer() {
            super(0);
        }

        @Override
        public final AccountingApi invoke() {
            return AccountingApiClient.factory.createApi();
        }
    }

    /**
     * Builds the login client on first use. The result has no token interceptor.
     */
    static final class LoginServiceInitializer extends k<AccountingApi> implements e.z.c.a_2<AccountingApi> {
        public static final LoginServiceInitializer instance = new LoginServiceInitializer();

        LoginServiceInitializer() {
            super(0);
        }

        @Override
        public final AccountingApi invoke() {
            return LoginApiClient.factory.createApi();
        }
    }

    public final d.a.g_2<PdfResponse> createCustomerCreditPdf(CustomerCreditPdfData customerCreditPdfData) {
        return getAccountingService().createCustomerCreditPdf(customerCreditPdfData);
    }

    public final d.a.g_2<PdfResponse> createPdfReport(PdfReportData pdfReportData) {
        return getAccountingService().createPdfReport(pdfReportData);
    }

    public final d.a.g_2<PdfResponse> createPurchasePdf(PurchasePdfData purchasePdfData) {
        return getAccountingService().createPurchasePdf(purchasePdfData);
    }

    public final d.a.g_2<SendOtpResponse> sendOtp(String mobileNumber) {
        // OTP sending goes through the login client and carries no stored token.
        return getLoginService().sendOtp(new OtpRequest(mobileNumber));
    }

    // Applies the default values for the arguments whose bits are set in mask.
    public static i.b_2 fetchAllData$default(ApiRepository apiRepository, int lastTransactionId, int latestTransactionId, int mask, Object marker) {
        // Bit 1 defaults lastTransactionId to -1 and bit 2 defaults latestTransactionId to -1.
        // With both bits set, the request goes out with no query parameters.
        if ((mask & 1) != 0) {
            lastTransactionId = -1;
        }
        if ((mask & 2) != 0) {
            latestTransactionId = -1;
        }
        return apiRepository.fetchAllData(lastTransactionId, latestTransactionId);
    }

    /**
     * -1 means "absent", so an id of -1 can never be sent. For example, fetchAllData(120, -1)
     * sends only lastTransactionId=120.
     */
    public final i.b_2<AllDataResponse> fetchAllData(int lastTransactionId, int latestTransactionId) {
        // -1 leaves the query parameter out
        Integer lastId = lastTransactionId != -1 ? Integer.valueOf(lastTransactionId) : null;
        Integer latestId = latestTransactionId != -1 ? Integer.valueOf(latestTransactionId) : null;
        return getAccountingService().getAllData(lastId, latestId);
    }

    public final i.b_2<ApiResponse> deleteRecord(long id) {
        return getAccountingService().deleteRecord(new DeleteRequest(id));
    }

    public final i.b_2<ApiResponse> syncTransaction(TransactionSyncItem transactionSyncItem) {
        return getAccountingService().syncTransaction(transactionSyncItem);
    }

    public final i.b_2<SignedUrlResponse> requestSignedUrl(String fileName, String fileType) {
        return getAccountingService().requestSignedUrl(new SignedUrlRequest(fileName, fileType));
    }

    public final d.a.g_2<ApiResponse> updateUser(String storeName) {
        return getAccountingService().updateUser(new UpdateUser(storeName));
    }

    public final d.a.g_2<VerifyOtpResponse> verifyOtp(String mobileNumber, String otp) {
        // Verification also uses the login client, which has no stored token attached.
        return getLoginService().verifyOtp(new VerifyOtp(mobileNumber, otp));
    }
}
