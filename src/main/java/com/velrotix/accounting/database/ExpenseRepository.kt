/*
 * Writes expense rows between an expense account and the account they are paid from, and reads
 * them back per account. It also lists the expense accounts and deletes an account. Unlike the
 * customer and vendor repositories, no contact is linked when an expense is written. Both paging
 * methods make the same DAO call.
 */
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
  suspend fun addExpense(id: Long, amount: Long, accountId: Long, createdDate: Long, expenseAccountId: Long, description: String?, remark: String?): Long
  {
    // expenseAccountId and accountId fill the two account slots, in that order, followed by amount.
    // This uses the plain insert-or-replace rather than the linked insert, so no separate extra id
    // is passed.
    return accountingDao.insertAccountTransaction(AccountTransaction(id, expenseAccountId, accountId, amount, TransactionType.Expense, null, remark, false, description, createdDate))
  }
  
  suspend fun getExpenseAccounts(): List<Account>
  {
    return accountingDao.getExpenseAccounts()
  }
  
  /** Deletes the account; one that transactions still name throws SQLiteConstraintException. */
  suspend fun deleteAccount(accountId: Long): Int
  {
    return accountingDao.deleteAccountById(accountId)
  }
  
  suspend fun getExpenseTotal(accountId: Long): Long
  {
    // Despite the name, this is the account's running balance across all dates, not a total for a
    // period.
    return accountingDao.getAccountBalance(accountId)
  }
  
  // offset is the row to start from, pageSize the page size.
  suspend fun getExpenses(accountId: Long, offset: Int, pageSize: Int): List<TransactionWithContact>
  {
    // Only rows on this account are paged. The DAO takes the page size before the offset.
    return accountingDao.getTransactionsWithContactForAccount(accountId, pageSize, offset)
  }
  
  suspend fun getExpensesForAccount(accountId: Long, offset: Int, pageSize: Int): List<TransactionWithContact>
  {
    // Same DAO call with the same arguments as getExpenses, so the two return identical pages.
    return accountingDao.getTransactionsWithContactForAccount(accountId, pageSize, offset)
  }
}
