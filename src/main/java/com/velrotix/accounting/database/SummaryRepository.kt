/*
 * Supplies the dashboard figures and the sync bookkeeping. It returns the balances of Cash,
 * Payable and Receivable, the Sale total for the current calendar month, and a page of recent
 * transactions. It also returns the ids still waiting to be synced or delete-synced, and stores
 * the first-sync flag through updateOptions. Every method is a single DAO call, except the monthly
 * total, which first works out its time range.
 */
package com.velrotix.accounting.database

import com.velrotix.accounting.dto.TransactionWithContact
import com.velrotix.accounting.entity.AccountEnum
import com.velrotix.accounting.entity.ClearBookOptions

import java.util.Calendar

class SummaryRepository(private val accountingDao: AccountDao)
{
  /** Ids of the transactions recorded as deleted whose delete the server has not confirmed. */
  suspend fun getPendingDeleteSyncIds(): List<Long>
  {
    return accountingDao.getPendingDeleteSyncIds()
  }
  
  suspend fun getCashBalance(): Long
  {
    return accountingDao.getAccountBalance(AccountEnum.Cash.id)
  }
  
  // Sales between the first and the last day of the current month.
  suspend fun getMonthlySalesTotal(): Long
  {
    // getInstance starts at the current date and time. Only the fields set below change, so the
    // year and month stay the current ones.
    val calendar = Calendar.getInstance()
    // The calendar fields are set in the device's default time zone.
    calendar.set(Calendar.DAY_OF_MONTH, 1)
    calendar.set(Calendar.HOUR_OF_DAY, 0)
    calendar.set(Calendar.MINUTE, 0)
    calendar.set(Calendar.SECOND, 0)
    // For a call made on the 15th at 14:30, monthStart is the 1st of the same month at 00:00:00
    // local time, in epoch milliseconds.
    val monthStart = calendar.time.time
    // getActualMaximum follows the month's length, so in a 28-day February the end is the 28th at
    // 23:59:59.
    calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH))
    calendar.set(Calendar.HOUR_OF_DAY, 23)
    calendar.set(Calendar.MINUTE, 59)
    // The millisecond field is never set, so both bounds keep the current time's millisecond
    // value.
    calendar.set(Calendar.SECOND, 59)
    val monthEnd = calendar.time.time
    // Unlike the balance methods, this passes a time range, so Sale rows dated outside the current
    // month are not counted.
    return accountingDao.getAccountTotal(AccountEnum.Sale.id, monthStart, monthEnd)
  }
  
  suspend fun getPayableBalance(): Long
  {
    return accountingDao.getAccountBalance(AccountEnum.Payable.id)
  }
  
  /** Ids of the transactions not yet synced to the server. */
  suspend fun getPendingSyncIds(): List<Long>
  {
    return accountingDao.getPendingSyncIds()
  }
  
  suspend fun getReceivableBalance(): Long
  {
    return accountingDao.getAccountBalance(AccountEnum.Receivable.id)
  }
  
  // offset is the row to start from, limit the page size.
  suspend fun getRecentTransactions(offset: Int, limit: Int): List<TransactionWithContact>
  {
    // The DAO takes the limit before the offset, the reverse of this method's parameters.
    return accountingDao.getRecentTransactionsWithContact(limit, offset)
  }
  
  suspend fun setFirstSyncComplete(complete: Boolean)
  {
    if (complete) {
      // The flag is stored as the text "true" or "false" under the key first_sync_complete.
      return accountingDao.updateOptions(ClearBookOptions("first_sync_complete", "true"))
    }
    // Any call with false overwrites a stored true under the same key, which clears the flag.
    return accountingDao.updateOptions(ClearBookOptions("first_sync_complete", "false"))
  }
}
