package com.velrotix.accounting.entity

import java.util.Date

/**
 * createdDate defaults to epoch milliseconds at construction; this entity keeps no updatedDate.
 */
data class Contact(

    var id: Long,

    var name: String,

    var phone: String,

    var contactTypeId: Long,

    var createdDate: Long = Date().time

)
