/*
 * Room entity for one ledger entry that names a debit Account and a credit Account by id, with an
 * amount, a type, optional document and text fields, a synced flag and timestamps.
 */
package com.velrotix.accounting.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.PrimaryKey
import java.util.Date

/**
 * An Account that a transaction names as debit or credit can't be deleted while the transaction
 * exists.
 */
@Entity(
    foreignKeys = [ForeignKey(
        entity = Account::class, parentColumns = arrayOf("id"), childColumns = arrayOf("debitAccount")),
    ForeignKey(
       entity = Account::class, parentColumns = arrayOf("id"), childColumns =  arrayOf("creditAccount"))]
)
/**
 * createdDate and updatedDate default to the epoch milliseconds when the object is built, each
 * from its own Date() call; synced starts false.
 */
data class AccountTransaction(
    @PrimaryKey(autoGenerate = true) var id: Long,
    @ColumnInfo(index = true) var debitAccount: Long,
    @ColumnInfo(index = true) var creditAccount: Long,
    var amount: Long,
    var type: TransactionType,
    var documentId: String? = null,
    var comment: String? = null,
    var synced : Boolean = false,
    var remark : String? =null,
    var createdDate : Long = Date().time,
    var updatedDate : Long = Date().time

)
