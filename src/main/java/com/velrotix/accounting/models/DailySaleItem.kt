/*
 * One day's sale, credit and total amounts, all held as preformatted strings.
 */
package com.velrotix.accounting.models

data class DailySaleItem(
    val saleAmount: String,
    val creditAmount: String,
    val totalAmount: String,
    val date: String
)
