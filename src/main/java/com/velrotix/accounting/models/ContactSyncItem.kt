/*
 * Contact record whose createdDate defaults to the construction time in epoch milliseconds.
 */
package com.velrotix.accounting.models

import com.velrotix.accounting.entity.ContactTypeEnum
import java.util.Date

data class ContactSyncItem(var id:Long, var name:String,var contact:String,var contactType:ContactTypeEnum,var createdDate:Long=Date().time)
