package com.velrotix.accounting.rest;

import c.c.d.g_2;

import f.x;

import i.n;
import i.q.a.h_2;

/**
 * Builds the AccountingApi used for calls that carry the stored token.
 */
public final class AccountingApiClient {
    public static final ApiClientFactory factory = new ApiClientFactory();
    private static final c.c.d.f_2 gson = new g_2().a();
    private static final f.i0.a_2 loggingInterceptor;

    public static final class ApiClientFactory {
        private ApiClientFactory() {
        }

        public final AccountingApi createApi() {
            // Each call builds a new client and a new TokenRefreshInterceptor. ApiRepository calls
            // this only through its lazy.
            x okHttpClient = new x.b_2().a(new TokenRefreshInterceptor()).a(AccountingApiClient.getLoggingInterceptor()).a();
            return (AccountingApi) new n.b_2().a("https://api.ledger.example").a(h_2.a()).a(i.r.a.a_2.a(AccountingApiClient.getGson())).a(okHttpClient).a().a(AccountingApi.class);
        }
    }

    static {
        f.i0.a_2 interceptor = new f.i0.a_2();
        // Level NONE: this logger writes nothing, so the token-bearing requests of this client are
        // not logged.
        interceptor.a(f.i0.a_2.a_3.NONE);
        loggingInterceptor = interceptor;
    }

    public static final c.c.d.f_2 getGson() {
        return gson;
    }

    public static final f.i0.a_2 getLoggingInterceptor() {
        return loggingInterceptor;
    }
}
