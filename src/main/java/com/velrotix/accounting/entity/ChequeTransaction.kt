package com.velrotix.accounting.entity

import java.util.Date

/**
 * processedTransactionId stays null unless given; timestamps default to construction time.
 */
data class ChequeTransaction(

    var id: Long,

    var chequeId: Long,

    var submittedTransactionId: Long,

    var processedTransactionId: Long? = null,

    var createdDate: Long = Date().time,

    var updatedDate: Long = Date().time

)
