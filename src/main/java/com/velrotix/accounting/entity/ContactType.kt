/*
 * Room table row naming a contact type.
 */
package com.velrotix.accounting.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class ContactType(

    @PrimaryKey var id: Long,

    var name: String

) {
    /**
     * Stores the enum's id and its declared constant name.
     */
    constructor(enum: ContactTypeEnum ) : this( id = enum.id, name = enum.name)
}
