/*
 * Display row for a credit list, with amount and date as preformatted strings.
 */
package com.velrotix.accounting.models

data class CreditListItem(
    val customerName: String,
    val amount: String,
    val date: String,
    val type: CreditType
)
