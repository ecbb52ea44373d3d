/*
 * Describes one vendor entry tagged with a PurchaseTransactionType, where the date and amount are
 * plain Strings.
 */
package com.velrotix.accounting.models

data class PurchaseListItem(
    val vendorName: String,
    val amount: String,
    val date: String,
    val type: PurchaseTransactionType
)
