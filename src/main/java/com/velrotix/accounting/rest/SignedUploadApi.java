/*
 * A Retrofit call that PUTs a raw body to a full URL supplied for each call through @Url, ignoring
 * any response body.
 */
package com.velrotix.accounting.rest;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.PUT;
import retrofit2.http.Url;

public interface SignedUploadApi {
    @PUT
    Call<Void> uploadToSignedUrl(@Url String url, @Body RequestBody body);
}
