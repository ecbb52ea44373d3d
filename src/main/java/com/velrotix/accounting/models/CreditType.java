/*
 * Two credit states: credit or paid.
 */
package com.velrotix.accounting.models;

public enum CreditType {
    Credit,
    Paid
}
