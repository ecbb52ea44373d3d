package com.velrotix.accounting.database

import com.velrotix.accounting.dto.TransactionWithContact
import com.velrotix.accounting.entity.AccountEnum
import com.velrotix.accounting.entity.ClearBookOptions

import java.util.Calendar
import java.util.Date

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
    val localCalendar = Calendar.getInstance()
    // Calendar fields 5, 11, 12 and 13 are DAY_OF_MONTH, HOUR_OF_DAY, MINUTE and SECOND, in the
    // device's default time zone.
    localCalendar.set(5, 1)
    localCalendar.set(11, 0)
    localCalendar.set(12, 0)
    localCalendar.set(13, 0)
    var localDate: Date = localCalendar.time
    val l1 = localDate.time
    // getActualMaximum follows the month's length, so in a 28-day February the end is the 28th at
    // 23:59:59.
    localCalendar.set(5, localCalendar.getActualMaximum(5))
    localCalendar.set(11, 23)
    localCalendar.set(12, 59)
    // The millisecond field is never set, so both bounds keep the current time's millisecond
    // value.
    localCalendar.set(13, 59)
    localDate = localCalendar.time
    val l2 = localDate.time
    return accountingDao.getAccountTotal(AccountEnum.Sale.id, l1, l2)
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
    return accountingDao.getRecentTransactionsWithContact(limit, offset)
  }
  
  suspend fun setFirstSyncComplete(paramBoolean: Boolean)
  {
    if (paramBoolean) {
      // The flag is stored as the text "true" or "false" under the key first_sync_complete.
      return accountingDao.updateOptions(ClearBookOptions("first_sync_complete", "true"))
    }
    return accountingDao.updateOptions(ClearBookOptions("first_sync_complete", "false"))
  }
}
