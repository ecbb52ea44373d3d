package com.velrotix.accounting.database;

import com.velrotix.accounting.entity.AccountTransactionImage;

import kotlin.coroutines.Continuation;

public final class TransactionImageRepository
{
  private final AccountDao accountingDao;
  
  public TransactionImageRepository(AccountDao paramAccountDao)
  {
    accountingDao = paramAccountDao;
  }
  
  public final Object addTransactionImage(long paramLong, String paramString, Continuation<? super Long> paramContinuation)
    throws Exception
  {
    // Every image row built here starts with id 0, an empty third field and the flag set to false.
    // Only the transaction id and paramString vary.
    return accountingDao.insertTransactionImage(new AccountTransactionImage(0L, paramLong, "", paramString, false, 16, null), paramContinuation);
  }
}
