/*
 * Room table row for a cheque, tied by id to a contact and to transactions.
 */
package com.velrotix.accounting.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.Date

/**
 * The caller supplies the id; processedTransactionId stays null until it is set.
 */
@Entity
data class Cheque(

    @PrimaryKey var id: Long,
    var number: String,

    var contactId: Long,

    var amount: Long,

    var dueDate: Long = Date().time,

    var submittedTransactionId: Long,

    var processedTransactionId: Long? = null,

    var createdDate: Long = Date().time,

    var updatedDate: Long = Date().time

)
