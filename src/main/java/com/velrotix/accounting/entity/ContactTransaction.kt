package com.velrotix.accounting.entity

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey
import java.util.Date

/**
 * The two timestamp defaults are separate clock reads in epoch milliseconds. A transaction has
 * one contact link, deleted with the transaction; a contact with links can't be deleted.
 */
@Entity(
    foreignKeys = [ForeignKey(entity = Contact::class, parentColumns = ["id"], childColumns = ["contactId"]),
        ForeignKey(entity = AccountTransaction::class, parentColumns = ["id"], childColumns = ["transactionId"],
            onDelete = ForeignKey.CASCADE)],
    indices = [Index("contactId"), Index(value = ["transactionId"], unique = true)]
)
data class ContactTransaction(

    @PrimaryKey(autoGenerate = true) var id: Long,

    var contactId: Long,

    var transactionId: Long,

    var createdDate: Long = Date().time,

    var updatedDate: Long = Date().time

)
