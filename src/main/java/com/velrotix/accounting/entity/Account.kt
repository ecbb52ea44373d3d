/*
 * Room entity for an account row, each linked to one AccountType row through accountTypeId.
 */
package com.velrotix.accounting.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.PrimaryKey

/**
 * Deleting an AccountType row also deletes every Account row that references it.
 */
@Entity(
    foreignKeys = [ForeignKey(
        entity = AccountType::class, parentColumns = arrayOf("id"), childColumns = arrayOf("accountTypeId"),
        onDelete = ForeignKey.CASCADE
    )]
)
data class Account (

    @PrimaryKey(autoGenerate = true) var id: Long,
    var name: String,
    @ColumnInfo(index = true)
    var accountTypeId: Long
) {
    // Copies the enum's id, name and accountTypeId, so the enum's id becomes the row's primary
    // key.
    constructor(accountEnum: AccountEnum) : this(
        accountEnum.id, accountEnum.name,
        accountEnum.accountTypeId
    )
}
