/*
 * Immutable token refresh response with an access token, a status, a refresh token and a payment
 * flag. The constructor rejects null for the three strings through Kotlin's Intrinsics check.
 */
package com.velrotix.accounting.models;

import kotlin.jvm.internal.Intrinsics;

public final class RefreshTokenResponse {

  private  final String token;
  private  final String status;
        private  final boolean paymentStatus;

  private  final String refreshToken;

  public final String getToken() {
    return this.token;
  }

  public final String getStatus() {
    return this.status;
  }
  public final boolean getPaymentStatus() {
    return this.paymentStatus;
  }

  public final String getRefreshToken() {
    return this.refreshToken;
  }

  /**
   * The argument order (token, status, refreshToken, paymentStatus) differs from the field order,
   * so callers must pass the refresh token third and the boolean last.
   */
  public RefreshTokenResponse(String token, String status, String refreshToken, boolean paymentStatus) {
    Intrinsics.checkParameterIsNotNull(token, "token");
    Intrinsics.checkParameterIsNotNull(status, "status");
    Intrinsics.checkParameterIsNotNull(refreshToken, "refreshToken");
    this.token = token;
    this.status = status;
    this.paymentStatus = paymentStatus;
    this.refreshToken = refreshToken;
  }
}
