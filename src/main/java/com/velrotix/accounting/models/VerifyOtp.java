/*
 * Immutable request pairing a mobile number and an OTP, both as strings. The constructor throws
 * NullPointerException if either is null.
 */
package com.velrotix.accounting.models;

import java.util.Objects;

public final class VerifyOtp {

  private  final String mobile;
  private  final String otp;

  public final String getMobile() {
    return this.mobile;
  }

  public final String getOtp() {
    return this.otp;
  }

  public VerifyOtp(String mobile,String otp) {
    Objects.requireNonNull(mobile, "mobile");
    Objects.requireNonNull(otp, "otp");
    this.mobile = mobile;
    this.otp = otp;
  }
}
