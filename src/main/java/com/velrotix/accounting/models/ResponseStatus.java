/*
 * Outcome of a request: success or failure.
 */
package com.velrotix.accounting.models;

public enum ResponseStatus {
  Success,
    Failure
}
