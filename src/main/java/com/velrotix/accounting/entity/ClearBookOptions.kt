/*
 * Room table of string name-value settings.
 */
package com.velrotix.accounting.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.Date

/**
 * The name is the primary key, so each name has one row.
 */
@Entity
data class ClearBookOptions(

    @PrimaryKey var name: String,

    var value: String,

    var createdDate: Long = Date().time,

    var updatedDate: Long = Date().time

)
