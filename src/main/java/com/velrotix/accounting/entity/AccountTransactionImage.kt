/*
 * Room entity that ties an image, by imageUrl and localUrl, to one AccountTransaction.
 */
package com.velrotix.accounting.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.PrimaryKey

/**
 * Deleting a transaction also deletes its image rows; transactionId is indexed for that lookup.
 */
@Entity(
    foreignKeys = [ForeignKey(
        entity = AccountTransaction::class,
        parentColumns = arrayOf("id"),
        childColumns = arrayOf("transactionId"),
        onDelete = ForeignKey.CASCADE
    )]
)
data class AccountTransactionImage(
    @PrimaryKey(autoGenerate = true) var id: Long,
    @ColumnInfo(index = true) var transactionId: Long,
    var imageUrl: String,
    var localUrl:String = "",
    var synced:Boolean = false
)
