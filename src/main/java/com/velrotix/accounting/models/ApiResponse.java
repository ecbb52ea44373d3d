/*
 * Generic response with a status and a list of error strings, both mutable.
 */
package com.velrotix.accounting.models;

import java.util.List;

public final class ApiResponse {

  private ResponseStatus status;
  private List<String> error;

  public final List<String> getError() {
    return this.error;
  }

  public final ResponseStatus getStatus() {
    return this.status;
  }

  public final void setError(List<String> error) {
    this.error = error;
  }

  public final void setStatus(ResponseStatus status) {
    this.status = status;
  }
}
