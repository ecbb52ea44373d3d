/*
 * Adds one photo record for a transaction, linking localUrl to transactionId, and returns the id
 * the DAO gives the new row.
 */
package com.velrotix.accounting.database

import com.velrotix.accounting.entity.AccountTransactionImage

class TransactionImageRepository(private val accountingDao: AccountDao)
{
  suspend fun addTransactionImage(transactionId: Long, localUrl: String): Long
  {
    // Every image row built here starts with id 0, an empty third field and the flag set to false.
    // Only the transaction id and localUrl vary.
    return accountingDao.insertTransactionImage(AccountTransactionImage(0L, transactionId, "", localUrl))
  }
}
