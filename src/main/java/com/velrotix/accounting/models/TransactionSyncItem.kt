/*
 * Describes one transaction for syncing: its amount, debit and credit accounts, optional contact
 * and cheque, comment and image URLs.
 */
package com.velrotix.accounting.models

import com.velrotix.accounting.entity.TransactionType

import java.util.Date

data class TransactionSyncItem(

    var transaction_id: Long,
    var transactionType: TransactionType,
    var amount: Long,
    var debitAccount: AccountSyncItem,
    var creditAccount: AccountSyncItem,
    var contact: ContactSyncItem?,
    var comment: String = "",
    var document: ChequeSyncItem?,

    var createdTime: Long = Date().time,
    var updatedTime: Long = Date().time,
    var transactionTime: Long = Date().time,
    var imageUrls: List<String> = emptyList()

)
