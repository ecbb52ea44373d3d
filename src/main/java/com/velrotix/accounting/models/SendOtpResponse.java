/*
 * Response to an OTP send with a status and a flag for whether store details exist. The
 * constructor and setStatus throw NullPointerException on a null status; the boolean needs no
 * check.
 */
package com.velrotix.accounting.models;

import java.util.Objects;

public final class SendOtpResponse {

  private ResponseStatus status;
  private boolean storeDetailsPresent;


  public final ResponseStatus getStatus() {
    return this.status;
  }

  public final boolean getStoreDetailsPresent() {
    return this.storeDetailsPresent;
  }

  public final void setStatus(ResponseStatus status) {
    Objects.requireNonNull(status, "status");
    this.status = status;
  }

  public final void setStoreDetailsPresent(boolean storeDetailsPresent) {
    this.storeDetailsPresent = storeDetailsPresent;
  }

  public SendOtpResponse(ResponseStatus status, boolean storeDetailsPresent) {
    Objects.requireNonNull(status, "status");
    this.status = status;
    this.storeDetailsPresent = storeDetailsPresent;
  }
}
