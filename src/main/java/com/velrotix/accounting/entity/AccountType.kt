/*
 * Room entity for an account type, keyed by an id the caller supplies.
 */
package com.velrotix.accounting.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.Date

@Entity
data class AccountType (
    @PrimaryKey var id: Long,
    var name: String,
    var createdDate : Long = Date().time
) {
    /**
     * Takes the enum's id and name; createdDate gets the current time.
     */
    constructor(accountTypeEnum: AccountTypeEnum) : this(accountTypeEnum.id, accountTypeEnum.name)
}
