/*
 * Holds what OTP verification returns: refresh and access tokens, store name, payment status,
 * first-run flag and ids.
 */
package com.velrotix.accounting.models

data class VerifyOtpResponse(
    var refreshToken: String,
    var storeName: String,
    val paymentStatus: Boolean,
    val firstRun: Boolean = false,
    var token: String,
    var id: String,
    var uuid: String
)
