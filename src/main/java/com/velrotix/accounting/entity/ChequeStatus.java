/*
 * States a cheque can be in.
 */
package com.velrotix.accounting.entity;

public enum ChequeStatus {
    SUBMITTED,
    PROCESSED,
    RETURNED,
    CANCELLED,
    DELETED
}
