package com.velrotix.accounting.entity

import java.util.Date

/**
 * The two timestamp defaults are separate clock reads in epoch milliseconds.
 */
data class ContactTransaction(

    var id: Long,

    var contactId: Long,

    var transactionId: Long,

    var createdDate: Long = Date().time,

    var updatedDate: Long = Date().time

)
