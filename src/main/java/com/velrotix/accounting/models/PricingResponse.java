/*
 * Response for pricing with status, price, contact and message. The constructor and every setter
 * reject null through Kotlin's Intrinsics parameter check, so an instance built or updated this
 * way never holds null in those fields.
 */
package com.velrotix.accounting.models;

import kotlin.jvm.internal.Intrinsics;

public final class PricingResponse {

  private ResponseStatus status;
  private String price;
  private String contact;
  private String message;

  public final String getContact() {
    return this.contact;
  }

  public final String getMessage() {
    return this.message;
  }

  public final String getPrice() {
    return this.price;
  }

  public final ResponseStatus getStatus() {
    return this.status;
  }

  public final void setContact(String contact) {
    // Null checks run before assignment, so a rejected value leaves the old one in place.
    Intrinsics.checkParameterIsNotNull(contact, "<set-?>");
    this.contact = contact;
  }

  public final void setMessage(String message) {
    Intrinsics.checkParameterIsNotNull(message, "<set-?>");
    this.message = message;
  }

  public final void setPrice(String price) {
    Intrinsics.checkParameterIsNotNull(price, "<set-?>");
    this.price = price;
  }

  public final void setStatus(ResponseStatus status) {
    Intrinsics.checkParameterIsNotNull(status, "<set-?>");
    this.status = status;
  }

  /**
   * All four arguments are checked before any field is set, so a null in any of them stops
   * construction.
   */
  public PricingResponse(ResponseStatus status, String price, String contact, String message) {
    Intrinsics.checkParameterIsNotNull(status, "status");
    Intrinsics.checkParameterIsNotNull(price, "price");
    Intrinsics.checkParameterIsNotNull(contact, "contact");
    Intrinsics.checkParameterIsNotNull(message, "message");
    this.status = status;
    this.price = price;
    this.contact = contact;
    this.message = message;
  }
}
