/*
 * Holds one String field named base64Data, and does no decoding or validation itself.
 */
package com.velrotix.accounting.models

data class PdfResponse(
    val base64Data: String
)
