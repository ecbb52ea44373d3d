/*
 * Has the same shape as ExpenseItem: a name plus an amount stored as text.
 */
package com.velrotix.accounting.models

data class PurchaseItem(
    val name: String,
    val amount: String

)
