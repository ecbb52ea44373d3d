/*
 * Wraps one mobile String, and applies no format or length check to it.
 */
package com.velrotix.accounting.models

data class OtpRequest(
    val mobile: String
)
