package com.velrotix.accounting.rest;

import c.c.d.g_2;

import f.x;

import i.n;
import i.q.a.h_2;

/**
 * Builds the AccountingApi without TokenRefreshInterceptor, so a 401 here comes back as-is and
 * cannot start another refresh.
 */
public final class LoginApiClient {
    public static final ApiClientFactory factory = new ApiClientFactory();
    private static final c.c.d.f_2 gson = new g_2().a();
    private static final f.i0.a_2 loggingInterceptor;

    public static final class ApiClientFactory {
        private ApiClientFactory() {
        }

        public final AccountingApi createApi() {
            x okHttpClient = new x.b_2().a(LoginApiClient.getLoggingInterceptor()).a();
            return (AccountingApi) new n.b_2().a("https://api.ledger.example").a(h_2.a()).a(i.r.a.a_2.a(LoginApiClient.getGson())).a(okHttpClient).a().a(AccountingApi.class);
        }
    }

    static {
        f.i0.a_2 interceptor = new f.i0.a_2();
        // BASIC logs only request and response lines, not headers or bodies.
        interceptor.a(f.i0.a_2.a_3.BASIC);
        loggingInterceptor = interceptor;
    }

    public static final c.c.d.f_2 getGson() {
        return gson;
    }

    public static final f.i0.a_2 getLoggingInterceptor() {
        return loggingInterceptor;
    }
}
