package com.velrotix.accounting.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.Date

/**
 * Both dates default to the moment the object is built, as epoch milliseconds.
 */
@Entity
data class DeletedTransaction(
        @PrimaryKey(autoGenerate = true)
        var id: Long,
        var transactionId: Long,
        var createdDate: Long = Date().time,
        var updatedDate: Long = Date().time
)
