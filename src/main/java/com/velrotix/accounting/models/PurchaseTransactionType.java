/*
 * Purchase entry states: purchase or paid.
 */
package com.velrotix.accounting.models;

public enum PurchaseTransactionType {
    Purchase,
    Paid
}
