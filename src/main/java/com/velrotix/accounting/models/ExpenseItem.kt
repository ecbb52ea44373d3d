/*
 * Pairs a name with an amount that is stored as text, not as a number.
 */
package com.velrotix.accounting.models

data class ExpenseItem(
    val name: String,
    val amount: String
)
