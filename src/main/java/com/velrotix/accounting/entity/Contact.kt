/*
 * Room table row for a contact: name, phone and type id.
 */
package com.velrotix.accounting.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.Date

/**
 * Room generates the id on insert when it is 0.
 */
@Entity
data class Contact(

    @PrimaryKey(autoGenerate = true) var id: Long,

    var name: String,

    var phone: String,

    var contactTypeId: Long,

    var createdDate: Long = Date().time

)
