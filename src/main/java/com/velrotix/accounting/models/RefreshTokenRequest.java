/*
 * Request carrying a refresh token and the user's mobile number as a long.
 */
package com.velrotix.accounting.models;

import java.util.Objects;

public final class RefreshTokenRequest {


  private final String refreshToken;
  private final long mobile;

  public final String getRefreshToken() {
    return this.refreshToken;
  }

  public final long getMobile() {
    return this.mobile;
  }

  /**
   * Both arguments are checked for null first. userId must then be a decimal number: "9876543210"
   * becomes 9876543210L, while text such as "abc" makes Long.parseLong throw
   * NumberFormatException.
   */
  public RefreshTokenRequest(String refreshToken, String userId) {
    Objects.requireNonNull(refreshToken, "refreshToken");
    Objects.requireNonNull(userId, "userId");
    this.refreshToken = refreshToken;
    this.mobile = Long.parseLong(userId);
  }
}
