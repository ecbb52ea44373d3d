package com.velrotix.accounting.database

import com.velrotix.accounting.dto.TransactionWithContact
import com.velrotix.accounting.entity.Account
import com.velrotix.accounting.entity.AccountTransaction
import com.velrotix.accounting.entity.TransactionType

/**
 * Expense reads and writes over AccountDao. Each method hands back the DAO's result unchanged.
 */
class ExpenseRepository(private val accountingDao: AccountDao)
{
  suspend fun addExpense(paramLong1: Long, paramLong2: Long, paramLong3: Long, paramLong4: Long, paramLong5: Long, paramString1: String?, paramString2: String?): Long
  {
    val localTransactionType = TransactionType.Expense
    // paramLong5 and paramLong3 fill the two account slots, in that order, followed by paramLong2.
    // This uses the plain insert-or-replace rather than the linked insert, so no separate extra id
    // is passed.
    return accountingDao.insertAccountTransaction(AccountTransaction(paramLong1, paramLong5, paramLong3, paramLong2, localTransactionType, null, paramString2, false, paramString1, paramLong4))
  }
  
  suspend fun getExpenseAccounts(): List<Account>
  {
    return accountingDao.getExpenseAccounts()
  }
  
  /** Deletes the account; one that transactions still name throws SQLiteConstraintException. */
  suspend fun deleteAccount(paramLong: Long): Int
  {
    return accountingDao.deleteAccountById(paramLong)
  }
  
  suspend fun getExpenseTotal(paramLong: Long): Long
  {
    return accountingDao.getAccountBalance(paramLong)
  }
  
  // paramInt1 is the row offset, paramInt2 the page size.
  suspend fun getExpenses(paramLong: Long, paramInt1: Int, paramInt2: Int): List<TransactionWithContact>
  {
    return accountingDao.getTransactionsWithContactForAccount(paramLong, paramInt2, paramInt1)
  }
  
  suspend fun getExpensesForAccount(paramLong: Long, paramInt1: Int, paramInt2: Int): List<TransactionWithContact>
  {
    return accountingDao.getTransactionsWithContactForAccount(paramLong, paramInt2, paramInt1)
  }
}
