/*
 * Cheque record linking a number and contact to transaction ids; the processed id defaults to null
 * and dueDate to the current epoch milliseconds.
 */
package com.velrotix.accounting.models

import java.util.Date

data class ChequeSyncItem(
    var id:Long,
    var number:String,
    var submittedTransatcionId:Long,
    var processedTransatcionId:Long?=null,
    var contactId:Long,
    var dueDate:Long=Date().time)
