/*
 * Response holding a list of transaction sync items plus an IsMoreAvailable record. That record
 * pairs a boolean status with the last transaction id. All fields are mutable and have no null
 * checks.
 */
package com.velrotix.accounting.models;

import java.util.List;

public final class AllDataResponse {

  private List<TransactionSyncItem> transactions;
  /**
   * Stays null until setMoreAvailable is called.
   */
  private IsMoreAvailable isMoreAvailable;

  public final List<TransactionSyncItem> getTransactions() {
    return this.transactions;
  }

  public final IsMoreAvailable isMoreAvailable() {
    return this.isMoreAvailable;
  }

  public final void setMoreAvailable(IsMoreAvailable isMoreAvailable) {
    this.isMoreAvailable = isMoreAvailable;
  }

  public final void setTransactions(List<TransactionSyncItem> transactions) {
    this.transactions = transactions;
  }

  /**
   * Pairs a flag with a transaction id; the constructor sets both, and each can be changed alone
   * afterward.
   */
  public static final class IsMoreAvailable {

    private boolean status;
    private int lastTransactionId;

    public IsMoreAvailable(boolean status, int lastTransactionId) {
      this.status = status;
      this.lastTransactionId = lastTransactionId;
    }

    public final int getLastTransactionId() {
      return this.lastTransactionId;
    }

    public final boolean getStatus() {
      return this.status;
    }

    public final void setLastTransactionId(int lastTransactionId) {
      this.lastTransactionId = lastTransactionId;
    }

    public final void setStatus(boolean status) {
      this.status = status;
    }
  }
}
