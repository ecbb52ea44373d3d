package com.velrotix.accounting.entity

/**
 * id and name copy a ContactTypeEnum constant when built through the secondary constructor.
 */
data class ContactType(

    var id: Long,

    var name: String

) {
    /**
     * name takes the enum constant's declared identifier, so renaming the constant changes it.
     */
    constructor(enum: ContactTypeEnum ) : this( id = enum.id, name = enum.name)
}
