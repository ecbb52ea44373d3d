/*
 * Builds AccountingApi instances with no token handling, only a BASIC logging interceptor, the
 * shared Gson converter and the RxJava2 adapter. TokenRefreshInterceptor uses it for the refresh
 * call.
 */
package com.velrotix.accounting.rest;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public final class LoginApiClient {
    public static final ApiClientFactory factory = new ApiClientFactory();
    private static final Gson gson = new GsonBuilder().create();
    private static final HttpLoggingInterceptor loggingInterceptor;

    public static final class ApiClientFactory {
        private ApiClientFactory() {
        }

        public final AccountingApi createApi() {
            // With no TokenRefreshInterceptor here, a 401 from the refresh endpoint comes back as
            // is instead of starting another refresh.
            OkHttpClient okHttpClient = new OkHttpClient.Builder().addInterceptor(LoginApiClient.getLoggingInterceptor()).build();
            return new Retrofit.Builder().baseUrl(System.getProperty("accounting.api.url", "https://api.ledger.example")).addCallAdapterFactory(RxJava2CallAdapterFactory.create()).addConverterFactory(GsonConverterFactory.create(LoginApiClient.getGson())).client(okHttpClient).build().create(AccountingApi.class);
        }
    }

    static {
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        // BASIC logs the request line and the response status and size, without headers or bodies.
        interceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
        loggingInterceptor = interceptor;
    }

    public static final Gson getGson() {
        return gson;
    }

    public static final HttpLoggingInterceptor getLoggingInterceptor() {
        return loggingInterceptor;
    }
}
