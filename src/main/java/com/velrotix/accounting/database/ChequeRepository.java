package com.velrotix.accounting.database;

import com.velrotix.accounting.dto.ChequeWithContact;
import com.velrotix.accounting.entity.AccountEnum;
import com.velrotix.accounting.entity.AccountTransactionImage;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import java.util.List;

/**
 * Thin wrapper over AccountDao for cheques. Each method returns the DAO's suspend result
 * unchanged.
 */
public final class ChequeRepository
{
  private final AccountDao accountingDao;
  
  public ChequeRepository(AccountDao paramAccountDao)
  {
    accountingDao = paramAccountDao;
  }
  
  public final Object deleteCheque(long paramLong, Continuation<? super Long> paramContinuation)
  {
    return accountingDao.getLastInsertedId(paramLong, paramContinuation);
  }
  
  public final Object getCheque(long paramLong, Continuation<? super ChequeWithContact> paramContinuation)
    throws Exception
  {
    return accountingDao.getChequeWithContact(paramLong, paramContinuation);
  }
  
  public final Object getChequeCount(Continuation<? super Long> paramContinuation)
    throws Exception
  {
    return accountingDao.getNextTransactionId(AccountEnum.Cheque.getId(), paramContinuation);
  }
  
  public final Object getChequeImages(long paramLong, Continuation<? super List<AccountTransactionImage>> paramContinuation)
    throws Exception
  {
    // Cheque images are read through the transaction image query, keyed by the cheque's id.
    return accountingDao.getTransactionImages(paramLong, paramContinuation);
  }
  
  public final Object getChequesPage(int paramInt1, int paramInt2, Continuation<? super List<ChequeWithContact>> paramContinuation)
    throws Exception
  {
    return accountingDao.getChequesWithContact(paramInt1, paramInt2, paramContinuation);
  }
  
  public final Object insertCheque(long paramLong, Continuation<? super Long> paramContinuation)
  {
    return accountingDao.getAccountBalance(paramLong, paramContinuation);
  }
  
  // The search text is matched anywhere (SQL LIKE pattern).
  public final Object searchCheques(String paramString, Continuation<? super List<ChequeWithContact>> paramContinuation)
    throws Exception
  {
    // Wrapping the text in % matches it anywhere. Any % or _ inside the search text also act as
    // wildcards. A null search becomes "%null%" through string concatenation.
    return accountingDao.searchChequesWithContact("%" + paramString + "%", paramContinuation);
  }
  
  public final Object updateChequeStatus(long paramLong, long paramLong2, Continuation<? super Unit> paramContinuation)
  {
    return accountingDao.updateChequeStatus(paramLong, paramLong2, paramContinuation);
  }
}
