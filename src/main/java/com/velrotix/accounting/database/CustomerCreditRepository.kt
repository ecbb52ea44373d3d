package com.velrotix.accounting.database

import com.velrotix.accounting.dto.TransactionWithContact
import com.velrotix.accounting.entity.AccountEnum
import com.velrotix.accounting.entity.AccountTransaction
import com.velrotix.accounting.entity.TransactionType

class CustomerCreditRepository(private val accountingDao: AccountDao)
{
  // The id defaults to 0, paramLong4 to Sale, and the two strings to null. paramLong2 and
  // paramLong3 are always taken as given.
  suspend fun addCustomerCredit(paramLong1: Long = 0L, paramLong2: Long, paramLong3: Long, paramLong4: Long = AccountEnum.Sale.id, paramString1: String? = null, paramString2: String? = null, paramLong5: Long): Long
  {
    // Receivable and paramLong4 sit in the opposite slots to recordCustomerCreditReceived, so a
    // credit and its repayment move Receivable in opposite directions.
    return accountingDao.insertLinkedAccountTransaction(AccountTransaction(paramLong1, AccountEnum.Receivable.id, paramLong4, paramLong2, TransactionType.CustomerCredit, null, paramString2, false, paramString1, paramLong3), paramLong5)
  }
  
  suspend fun getCustomerCreditBalance(paramLong: Long): Long
  {
    // The balance is per contact and limited to the Receivable account.
    return accountingDao.getContactAccountBalance(paramLong, AccountEnum.Receivable.id)
  }
  
  // paramInt1 is the row offset, paramInt2 the page size.
  suspend fun getCustomerCredits(paramLong: Long, paramInt1: Int, paramInt2: Int): List<TransactionWithContact>
  {
    return accountingDao.getTransactionsWithContactForAccountAndContact(AccountEnum.Receivable.id, paramLong, paramInt2, paramInt1)
  }
  
  suspend fun getCustomerTransactions(paramLong: Long): List<AccountTransaction>
  {
    return accountingDao.getContactAccountTransactions(paramLong, AccountEnum.Receivable.id)
  }
  
  suspend fun recordCustomerCreditReceived(paramLong1: Long, paramLong2: Long, paramLong3: Long, paramString1: String?, paramLong4: Long, paramString2: String?, paramLong5: Long): Long
  {
    // The two strings also swap places compared with addCustomerCredit: paramString1 goes where
    // addCustomerCredit puts paramString2.
    return accountingDao.insertLinkedAccountTransaction(AccountTransaction(paramLong1, paramLong4, AccountEnum.Receivable.id, paramLong2, TransactionType.CustomerCreditReceived, null, paramString1, false, paramString2, paramLong3), paramLong5)
  }
}
