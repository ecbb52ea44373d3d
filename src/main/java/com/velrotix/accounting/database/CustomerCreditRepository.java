package com.velrotix.accounting.database;

import com.velrotix.accounting.dto.TransactionWithContact;
import com.velrotix.accounting.entity.AccountEnum;
import com.velrotix.accounting.entity.AccountTransaction;
import com.velrotix.accounting.entity.TransactionType;

import kotlin.coroutines.Continuation;

import java.util.List;

public final class CustomerCreditRepository
{
  private final AccountDao accountingDao;
  
  public CustomerCreditRepository(AccountDao paramAccountDao)
  {
    accountingDao = paramAccountDao;
  }
  
  // Fills in the defaulted arguments selected by the bit mask.
  public static Object addCustomerCredit$default(CustomerCreditRepository paramRepository, long paramLong1, long paramLong2, long paramLong3, long paramLong4, String paramString1, String paramString2, long paramLong5, Continuation paramContinuation, int paramInt, Object paramObject)
  {
    // Bit 1 defaults the id to 0, bit 8 defaults paramLong4 to Sale, and bits 0x10 and 0x20
    // default the two strings to null. paramLong2 and paramLong3 are always taken as given. Mask
    // 0x19 gives id 0, Sale and a null paramString1.
    return paramRepository.addCustomerCredit((paramInt & 1) != 0 ? 0L : paramLong1, paramLong2, paramLong3, (paramInt & 8) != 0 ? AccountEnum.Sale.getId() : paramLong4, (paramInt & 0x10) != 0 ? null : paramString1, (paramInt & 0x20) != 0 ? null : paramString2, paramLong5, paramContinuation);
  }
  
  public final Object addCustomerCredit(long paramLong1, long paramLong2, long paramLong3, long paramLong4, String paramString1, String paramString2, long paramLong5, Continuation<? super Long> paramContinuation)
  {
    // Receivable and paramLong4 sit in the opposite slots to recordCustomerCreditReceived, so a
    // credit and its repayment move Receivable in opposite directions.
    return accountingDao.insertLinkedAccountTransaction(new AccountTransaction(paramLong1, AccountEnum.Receivable.getId(), paramLong4, paramLong2, TransactionType.CustomerCredit, null, paramString2, false, paramString1, paramLong3, 0L, 1184, null), paramLong5, paramContinuation);
  }
  
  public final Object getCustomerCreditBalance(long paramLong, Continuation<? super Long> paramContinuation)
    throws Exception
  {
    // The balance is per contact and limited to the Receivable account.
    return accountingDao.getContactAccountBalance(paramLong, AccountEnum.Receivable.getId(), paramContinuation);
  }
  
  public final Object getCustomerCredits(long paramLong, int paramInt1, int paramInt2, Continuation<? super List<TransactionWithContact>> paramContinuation)
    throws Exception
  {
    return accountingDao.getContactTransactionsPage(paramLong, AccountEnum.Receivable.getId(), paramInt1, paramInt2, paramContinuation);
  }
  
  public final Object getCustomerTransactions(long paramLong, Continuation<? super List<AccountTransaction>> paramContinuation)
    throws Exception
  {
    return accountingDao.getAccountTransactionsForPeriod(paramLong, AccountEnum.Receivable.getId(), paramContinuation);
  }
  
  public final Object recordCustomerCreditReceived(long paramLong1, long paramLong2, long paramLong3, String paramString1, long paramLong4, String paramString2, long paramLong5, Continuation<? super Long> paramContinuation)
  {
    // The two strings also swap places compared with addCustomerCredit: paramString1 goes where
    // addCustomerCredit puts paramString2.
    return accountingDao.insertLinkedAccountTransaction(new AccountTransaction(paramLong1, paramLong4, AccountEnum.Receivable.getId(), paramLong2, TransactionType.CustomerCreditReceived, null, paramString1, false, paramString2, paramLong3, 0L, 1184, null), paramLong5, paramContinuation);
  }
}
