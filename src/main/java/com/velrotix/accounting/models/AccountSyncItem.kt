/*
 * Mutable value record pairing an account id and name with its type.
 */
package com.velrotix.accounting.models

import com.velrotix.accounting.entity.AccountTypeEnum

data class AccountSyncItem(var id:Long,var name:String,var  accountType:AccountTypeEnum)
