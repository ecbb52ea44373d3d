/*
 * Pairs a contact's id and name with one Long amount.
 */
package com.velrotix.accounting.dto

data class ContactWithTotal(
    var id: Long,
    var name: String,
    var amount: Long,
)
