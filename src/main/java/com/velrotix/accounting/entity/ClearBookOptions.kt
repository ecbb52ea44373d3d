package com.velrotix.accounting.entity

import java.util.Date

/**
 * Each date default reads the clock separately, so created and updated may differ slightly.
 */
data class ClearBookOptions(

    var name: String,

    var value: String,

    var createdDate: Long = Date().time,

    var updatedDate: Long = Date().time

)
