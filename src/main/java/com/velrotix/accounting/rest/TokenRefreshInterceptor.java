package com.velrotix.accounting.rest;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.velrotix.accounting.NavigationDrawer;
import com.velrotix.accounting.R;
import com.velrotix.accounting.models.RefreshTokenRequest;
import com.velrotix.accounting.models.RefreshTokenResponse;

import e.b0.g_2;
import e.z.d.j;
import e.z.d.k;
import e.z.d.m;
import e.z.d.r;

import f.a0;
import f.c0;
import f.u;

/**
 * Adds the stored token as the Authorization header. On 401 or 403 it refreshes the token once and
 * retries the request.
 */
public final class TokenRefreshInterceptor implements u {
    // Metadata of the lazily delegated login service property.
    static final g_2[] propertyDelegates;

    static {
        g_2[] delegates = new g_2[1];
        m loginServiceProperty = new m(r.a(TokenRefreshInterceptor.class), "loginService",
                "getLoginService()Lcom/velrotix/accounting/rest/AccountingApi;");
        r.a(loginServiceProperty);
        delegates[0] = loginServiceProperty;
        propertyDelegates = delegates;
    }

    /**
     * The context is read when the interceptor is constructed, so NavigationDrawer's app context
     * must already exist at that point.
     */
    private final Context context = NavigationDrawer.Companion.getAppContext();
    /**
     * The login client is built on the first refresh, not together with the interceptor.
     */
    private final e.f_2 loginApiLazy = e.g_2.a(TokenServiceInitializer.instance);
    private final String tag = TokenRefreshInterceptor.class.getSimpleName();

    static final class TokenServiceInitializer extends k<AccountingApi> implements e.z.c.a_2<AccountingApi> {
        public static final TokenServiceInitializer instance = new TokenServiceInitializer();

        TokenServiceInitializer() {
            super(0);
        }

        @Override
        public final AccountingApi invoke() {
            return LoginApiClient.factory.createApi();
        }
    }

    private final void clearToken() {
        // commit writes synchronously, so the old token is gone from storage before the refresh
        // request is sent.
        SharedPreferences.Editor edit = this.context.getSharedPreferences(this.context.getString(R.string.token_shared_pref_name), 0).edit();
        edit.remove(this.context.getString(R.string.jwt_token));
        Log.i(this.tag, " jwt token deleted");
        edit.commit();
    }

    private final void saveTokens(RefreshTokenResponse refreshTokenResponse) {
        SharedPreferences.Editor edit = this.context.getSharedPreferences(this.context.getString(R.string.token_shared_pref_name), 0).edit();
        // The token, refresh token and payment status from one response are written in a single
        // edit, so they are stored together.
        edit.putString(this.context.getString(R.string.jwt_token), refreshTokenResponse.getToken());
        edit.putString(this.context.getString(R.string.jwt_refresh_token), refreshTokenResponse.getRefreshToken());
        edit.putBoolean(this.context.getString(R.string.payment_status), refreshTokenResponse.getPaymentStatus());
        Log.i(this.tag, " Refresh token saved");
        edit.commit();
    }

    private final String getToken() {
        SharedPreferences sharedPreferences = this.context.getSharedPreferences(this.context.getString(R.string.token_shared_pref_name), 0);
        // A missing entry reads as "" rather than null.
        return sharedPreferences.getString(this.context.getString(R.string.jwt_token), "");
    }

    private final AccountingApi getLoginService() {
        e.f_2 lazy = this.loginApiLazy;
        g_2 property = propertyDelegates[0];
        return (AccountingApi) lazy.getValue();
    }

    private final String getRefreshToken() {
        SharedPreferences sharedPreferences = this.context.getSharedPreferences(this.context.getString(R.string.token_shared_pref_name), 0);
        return sharedPreferences.getString(this.context.getString(R.string.jwt_refresh_token), "");
    }

    private final String getUserId() {
        SharedPreferences sharedPreferences = this.context.getSharedPreferences(this.context.getString(R.string.token_shared_pref_name), 0);
        return sharedPreferences.getString(this.context.getString(R.string.user_id), "");
    }

    // Adds the stored token; on 401/403 refreshes it once and retries the request.
    @Override
    public c0 a(u.a_2 chain) {
        // Only a placeholder is logged; the header value never appears in the log.
        Log.i(this.tag, "Authorization: <redacted>");
        // Starts from the incoming request, so its other headers and body carry over to the sent
        // request.
        a0.a_2 requestBuilder = chain.b().f();
        String token = getToken();
        if (token != null) {
            // The token is sent exactly as stored, with no scheme prefix.
            requestBuilder.a("Authorization", token);
            a0 request = requestBuilder.a();
            c0 response = chain.a(request);
            Log.i(this.tag, String.valueOf(response.d()));
            // 401 and 403 are both treated as a rejected token.
            boolean authFailed = response.d() == 403 || response.d() == 401;
            if (authFailed) {
                Log.i(this.tag, " Auth failed.. Retrying");
                // The token is dropped before refreshing, so a failed refresh leaves no token
                // stored.
                clearToken();
                try {
                    AccountingApi loginService = getLoginService();
                    String refreshToken = getRefreshToken();
                    if (refreshToken != null) {
                        String userId = getUserId();
                        if (userId != null) {
                            // The refresh request uses the login client, which lacks this
                            // interceptor, so it cannot recurse into this method.
                            i.m<RefreshTokenResponse> refreshResponse = loginService.refreshToken(new RefreshTokenRequest(refreshToken, userId)).r();
                            // Only status 200 counts as success. The new tokens are saved before
                            // the retry, so later requests pick them up too.
                            if (refreshResponse.b() == 200) {
                                Log.i(this.tag, " Refresh successfull");
                                RefreshTokenResponse refreshTokenResponse = refreshResponse.a();
                                if (refreshTokenResponse != null) {
                                    saveTokens(refreshTokenResponse);
                                    a0.a_2 retryBuilder = request.f();
                                    // The retry reuses the first request and sets the
                                    // Authorization header to the new token.
                                    retryBuilder.b("Authorization", refreshTokenResponse.getToken());
                                    return chain.a(retryBuilder.a());
                                }
                            } else if (refreshResponse.b() == 401) {
                                Log.i(this.tag, " Refresh failed");
                            }
                            // Any other refresh status, or a 200 without a body, ends with null.
                            // The original 401 or 403 response is not passed on.
                            return null;
                        }
                        j.a();
                        throw null;
                    }
                    j.a();
                    throw null;
                } catch (Exception exception) {
                    // Any exception during the refresh also ends with null, after its message is
                    // logged.
                    exception.printStackTrace();
                    Log.i(this.tag, exception.getMessage());
                    return null;
                }
            } else if (!authFailed) {
                return response;
            } else {
                throw new e.j();
            }
        }
        j.a();
        throw null;
    }
}
