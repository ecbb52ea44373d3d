/*
 * Builds AccountingApi instances for authenticated traffic. Each client gets an OkHttp client that
 * runs TokenRefreshInterceptor ahead of a logging interceptor, a shared Gson converter and the
 * RxJava2 call adapter. The base URL is read from a system property with a built-in default. Each
 * createApi call builds a new OkHttpClient and Retrofit, so callers that keep one instance avoid
 * repeating that work.
 */
package com.velrotix.accounting.rest;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public final class AccountingApiClient {
    public static final ApiClientFactory factory = new ApiClientFactory();
    private static final Gson gson = new GsonBuilder().create();
    private static final HttpLoggingInterceptor loggingInterceptor;

    public static final class ApiClientFactory {
        private ApiClientFactory() {
        }

        public final AccountingApi createApi() {
            // Interceptors run in the order they are added, so the logging interceptor sees each
            // request after the Authorization header is set, including a retry made after a
            // refresh.
            OkHttpClient okHttpClient = new OkHttpClient.Builder().addInterceptor(new TokenRefreshInterceptor()).addInterceptor(AccountingApiClient.getLoggingInterceptor()).build();
            // The system property is read on every call, so changing it affects only APIs created
            // afterwards.
            return new Retrofit.Builder().baseUrl(System.getProperty("accounting.api.url", "https://api.ledger.example")).addCallAdapterFactory(RxJava2CallAdapterFactory.create()).addConverterFactory(GsonConverterFactory.create(AccountingApiClient.getGson())).client(okHttpClient).build().create(AccountingApi.class);
        }
    }

    static {
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        // With Level.NONE the interceptor stays in the chain but logs nothing, so the level alone
        // decides whether traffic is logged.
        interceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
        loggingInterceptor = interceptor;
    }

    public static final Gson getGson() {
        return gson;
    }

    public static final HttpLoggingInterceptor getLoggingInterceptor() {
        return loggingInterceptor;
    }

    /**
     * Address the photos are served from, followed by the user's uuid and the file name. Like
     * accounting.api.url for both clients, the system property accounting.image.url points it at
     * another server.
     */
    public static final String getImageBaseUrl() {
        return System.getProperty("accounting.image.url", "https://images.example/");
    }
}
