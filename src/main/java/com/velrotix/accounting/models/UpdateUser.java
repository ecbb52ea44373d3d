/*
 * Immutable request carrying only a store name, with no null check.
 */
package com.velrotix.accounting.models;

public final class UpdateUser {

  private final String storeName;


  public final String getStoreName() {
    return this.storeName;
  }


  public UpdateUser(String storeName) {
    this.storeName = storeName;
  }
}
