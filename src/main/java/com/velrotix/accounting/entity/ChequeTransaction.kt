/*
 * Room table row linking a cheque id to a submitted transaction and, optionally, a processed one.
 */
package com.velrotix.accounting.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.Date

/**
 * The id is supplied by the caller, not generated.
 */
@Entity
data class ChequeTransaction(

    @PrimaryKey var id: Long,

    var chequeId: Long,

    var submittedTransactionId: Long,

    var processedTransactionId: Long? = null,

    var createdDate: Long = Date().time,

    var updatedDate: Long = Date().time

)
