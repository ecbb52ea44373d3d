/*
 * Holds one cheque's number, amount, due date and transaction ids with its contact's id and name.
 */
package com.velrotix.accounting.dto

data class ChequeWithContact(
    var id: Long,
    var chequeNumber: String,
    var amount: Long,
    var submittedTransactionId: Long,
    var processedTransactionId: Long? = null,
    var dueDate: Long,
    var contactName: String,
    var contactId: Long
)
