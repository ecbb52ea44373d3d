package com.velrotix.accounting.entity

import androidx.room.ColumnInfo
import androidx.room.ColumnInfo.Companion.NOCASE
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * name uses NOCASE collation, so comparisons and sorting on it ignore ASCII letter case.
 */
@Entity
data class Customer(
        @PrimaryKey(autoGenerate = true)
        var id: Long,
        @ColumnInfo(collate = NOCASE) var name: String,
        var phone: String,
        var balance: Int,
        var makingCharge: Int,
        var lastTransactionDate: Long? = null
)
