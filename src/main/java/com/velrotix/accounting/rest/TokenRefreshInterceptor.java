/*
 * Adds the stored access token as the Authorization header of each request. On a 401 or 403 it
 * deletes that token, asks the login client for new tokens using the stored refresh token and user
 * id, saves the result and retries the request once. All state lives in one SharedPreferences file
 * whose name and keys come from string resources. Every failure during the refresh returns the
 * original rejected response.
 */
package com.velrotix.accounting.rest;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.velrotix.accounting.R;
import com.velrotix.accounting.models.RefreshTokenRequest;
import com.velrotix.accounting.models.RefreshTokenResponse;
import com.velrotix.accounting.util.AccountingApplication;

import kotlin.Lazy;
import kotlin.LazyKt;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public final class TokenRefreshInterceptor implements Interceptor {
    /**
     * The application context, kept by AccountingApplication when the process starts. Read on each
     * use, as the interceptor lives as long as the process's client.
     */
    private Context context() {
        return AccountingApplication.Companion.getAppContext();
    }
    /**
     * Built only on the first auth failure and then reused; Kotlin's default lazy is synchronized,
     * so concurrent first uses create a single client.
     */
    private final Lazy<AccountingApi> loginApiLazy = LazyKt.lazy(() -> LoginApiClient.factory.createApi());
    private final String tag = TokenRefreshInterceptor.class.getSimpleName();

    /**
     * Removes only the access token and leaves the refresh token and user id that the refresh
     * needs. commit() writes synchronously on the calling network thread.
     */
    private final void clearToken() {
        SharedPreferences.Editor edit = context().getSharedPreferences(context().getString(R.string.token_shared_pref_name), Context.MODE_PRIVATE).edit();
        edit.remove(context().getString(R.string.jwt_token));
        Log.i(this.tag, " jwt token deleted");
        edit.commit();
    }

    /**
     * The new access token, refresh token and payment status are written in one commit, replacing
     * the earlier values.
     */
    private final void saveTokens(RefreshTokenResponse refreshTokenResponse) {
        SharedPreferences.Editor edit = context().getSharedPreferences(context().getString(R.string.token_shared_pref_name), Context.MODE_PRIVATE).edit();
        edit.putString(context().getString(R.string.jwt_token), refreshTokenResponse.getToken());
        edit.putString(context().getString(R.string.jwt_refresh_token), refreshTokenResponse.getRefreshToken());
        edit.putBoolean(context().getString(R.string.payment_status), refreshTokenResponse.getPaymentStatus());
        Log.i(this.tag, " Refresh token saved");
        edit.commit();
    }

    private final String getToken() {
        SharedPreferences sharedPreferences = context().getSharedPreferences(context().getString(R.string.token_shared_pref_name), Context.MODE_PRIVATE);
        // A missing token yields "", which is still added as the header.
        return sharedPreferences.getString(context().getString(R.string.jwt_token), "");
    }

    private final AccountingApi getLoginService() {
        return this.loginApiLazy.getValue();
    }

    private final String getRefreshToken() {
        SharedPreferences sharedPreferences = context().getSharedPreferences(context().getString(R.string.token_shared_pref_name), Context.MODE_PRIVATE);
        return sharedPreferences.getString(context().getString(R.string.jwt_refresh_token), "");
    }

    private final String getUserId() {
        SharedPreferences sharedPreferences = context().getSharedPreferences(context().getString(R.string.token_shared_pref_name), Context.MODE_PRIVATE);
        return sharedPreferences.getString(context().getString(R.string.user_id), "");
    }

    // Adds the stored token; on 401/403 refreshes it once and retries the request.
    @Override
    public Response intercept(Interceptor.Chain chain) throws java.io.IOException {
        Log.i(this.tag, "Authorization: <redacted>");
        Request.Builder requestBuilder = chain.request().newBuilder();
        String token = getToken();
        if (token != null) {
            // addHeader appends, so a request that already carried Authorization goes out with
            // both values.
            requestBuilder.addHeader("Authorization", token);
            Request request = requestBuilder.build();
            Response response = chain.proceed(request);
            Log.i(this.tag, String.valueOf(response.code()));
            boolean authFailed = response.code() == 403 || response.code() == 401;
            if (authFailed) {
                Log.i(this.tag, " Auth failed.. Retrying");
                // The token is cleared before the refresh, so if the refresh fails, later requests
                // send an empty token.
                clearToken();
                try {
                    AccountingApi loginService = getLoginService();
                    String refreshToken = getRefreshToken();
                    if (refreshToken != null) {
                        String userId = getUserId();
                        if (userId != null) {
                            // Blocks this thread until the refresh returns. Nothing here
                            // serializes refreshes, so two requests that fail together each make
                            // their own refresh call.
                            retrofit2.Response<RefreshTokenResponse> refreshResponse = loginService.refreshToken(new RefreshTokenRequest(refreshToken, userId)).execute();
                            if (refreshResponse.code() == 200) {
                                Log.i(this.tag, " Refresh successfull");
                                RefreshTokenResponse refreshTokenResponse = refreshResponse.body();
                                if (refreshTokenResponse != null) {
                                    saveTokens(refreshTokenResponse);
                                    Request.Builder retryBuilder = request.newBuilder();
                                    // header() replaces the old value, so the retry carries only
                                    // the new token. The retry's response is returned even if it
                                    // is another 401, so there is never a second refresh.
                                    retryBuilder.header("Authorization", refreshTokenResponse.getToken());
                                    // The rejected response is closed first: OkHttp sends no new
                                    // request while it is open.
                                    response.close();
                                    return chain.proceed(retryBuilder.build());
                                }
                            } else if (refreshResponse.code() == 401) {
                                Log.i(this.tag, " Refresh failed");
                            }
                            // Any other refresh status, or a 200 without a body, passes the
                            // original 401 or 403 response on.
                            return response;
                        }
                        // A missing user id or refresh token raises an exception that the catch
                        // below turns into returning the original response.
                        throw new NullPointerException();
                    }
                    throw new NullPointerException();
                } catch (Exception exception) {
                    // Any exception during the refresh also passes the original response on, after
                    // its message is logged.
                    exception.printStackTrace();
                    Log.i(this.tag, exception.getMessage());
                    return response;
                }
            } else {
                return response;
            }
        }
        // A null token is thrown out of intercept, and the request is never sent.
        throw new NullPointerException();
    }
}
