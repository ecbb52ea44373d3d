package com.velrotix.accounting.database;

import com.velrotix.accounting.dto.TransactionWithContact;
import com.velrotix.accounting.entity.AccountEnum;
import com.velrotix.accounting.entity.ClearBookOptions;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public final class SummaryRepository
{
  private final AccountDao accountingDao;
  
  public SummaryRepository(AccountDao paramAccountDao)
  {
    accountingDao = paramAccountDao;
  }
  
  public final Object getAllIds(Continuation<? super List<Long>> paramContinuation)
    throws Exception
  {
    return accountingDao.getAllContactIds(paramContinuation);
  }
  
  public final Object getCashBalance(Continuation<? super Long> paramContinuation)
    throws Exception
  {
    return accountingDao.getNextTransactionId(AccountEnum.Cash.getId(), paramContinuation);
  }
  
  // Sales between the first and the last day of the current month.
  public final Object getMonthlySalesTotal(Continuation<? super Long> paramContinuation)
    throws Exception
  {
    Calendar localCalendar = Calendar.getInstance();
    // Calendar fields 5, 11, 12 and 13 are DAY_OF_MONTH, HOUR_OF_DAY, MINUTE and SECOND, in the
    // device's default time zone.
    localCalendar.set(5, 1);
    localCalendar.set(11, 0);
    localCalendar.set(12, 0);
    localCalendar.set(13, 0);
    Date localDate = localCalendar.getTime();
    long l1 = localDate.getTime();
    // getActualMaximum follows the month's length, so in a 28-day February the end is the 28th at
    // 23:59:59.
    localCalendar.set(5, localCalendar.getActualMaximum(5));
    localCalendar.set(11, 23);
    localCalendar.set(12, 59);
    // The millisecond field is never set, so both bounds keep the current time's millisecond
    // value.
    localCalendar.set(13, 59);
    localDate = localCalendar.getTime();
    long l2 = localDate.getTime();
    return accountingDao.getAccountTotalForContact(AccountEnum.Sale.getId(), l1, l2, paramContinuation);
  }
  
  public final Object getPayableBalance(Continuation<? super Long> paramContinuation)
    throws Exception
  {
    return accountingDao.getNextTransactionId(AccountEnum.Payable.getId(), paramContinuation);
  }
  
  public final Object getPendingIds(Continuation<? super List<Long>> paramContinuation)
    throws Exception
  {
    return accountingDao.getAllAccountIds(paramContinuation);
  }
  
  public final Object getReceivableBalance(Continuation<? super Long> paramContinuation)
    throws Exception
  {
    return accountingDao.getNextTransactionId(AccountEnum.Receivable.getId(), paramContinuation);
  }
  
  public final Object getRecentTransactions(int paramInt1, int paramInt2, Continuation<? super List<TransactionWithContact>> paramContinuation)
    throws Exception
  {
    return accountingDao.getRecentTransactionsWithContact(paramInt1, paramInt2, paramContinuation);
  }
  
  public final Object setFirstSyncComplete(boolean paramBoolean, Continuation<? super Unit> paramContinuation)
  {
    if (paramBoolean) {
      // The flag is stored as the text "true" or "false" under the key first_sync_complete.
      return accountingDao.updateOptions(new ClearBookOptions("first_sync_complete", "true", 0L, 0L, 12, null), paramContinuation);
    }
    return accountingDao.updateOptions(new ClearBookOptions("first_sync_complete", "false", 0L, 0L, 12, null), paramContinuation);
  }
}
