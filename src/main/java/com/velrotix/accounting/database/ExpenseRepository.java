package com.velrotix.accounting.database;

import com.velrotix.accounting.dto.TransactionWithContact;
import com.velrotix.accounting.entity.Account;
import com.velrotix.accounting.entity.AccountTransaction;
import com.velrotix.accounting.entity.TransactionType;

import kotlin.coroutines.Continuation;

import java.util.List;

/**
 * Expense reads and writes over AccountDao. Each method hands back the DAO's result unchanged.
 */
public final class ExpenseRepository
{
  private final AccountDao accountingDao;
  
  public ExpenseRepository(AccountDao paramAccountDao)
  {
    accountingDao = paramAccountDao;
  }
  
  public final Object addExpense(long paramLong1, long paramLong2, long paramLong3, long paramLong4, long paramLong5, String paramString1, String paramString2, Continuation<? super Long> paramContinuation)
    throws Exception
  {
    TransactionType localTransactionType = TransactionType.Expense;
    // paramLong5 and paramLong3 fill the two account slots, in that order, followed by paramLong2.
    // This uses saveAccountTransaction rather than the linked insert, so no separate extra id is
    // passed.
    return accountingDao.saveAccountTransaction(new AccountTransaction(paramLong1, paramLong5, paramLong3, paramLong2, localTransactionType, null, paramString2, false, paramString1, paramLong4, 0L, 1184, null), paramContinuation);
  }
  
  public final Object getExpenseAccounts(Continuation<? super List<Account>> paramContinuation)
    throws Exception
  {
    return AccountDao.AccountDaoDefaultsKt.getExpenseAccounts$default(accountingDao, 0L, 0L, 0L, paramContinuation, 7, null);
  }
  
  public final Object getExpenseCount(long paramLong, Continuation<? super Integer> paramContinuation)
    throws Exception
  {
    return accountingDao.countTransactionImages(paramLong, paramContinuation);
  }
  
  public final Object getExpenseTotal(long paramLong, Continuation<? super Long> paramContinuation)
    throws Exception
  {
    return accountingDao.getNextTransactionId(paramLong, paramContinuation);
  }
  
  public final Object getExpenses(long paramLong, int paramInt1, int paramInt2, Continuation<? super List<TransactionWithContact>> paramContinuation)
    throws Exception
  {
    return accountingDao.getExpenseTransactions(paramLong, paramInt1, paramInt2, paramContinuation);
  }
  
  public final Object getExpensesForAccount(long paramLong, int paramInt1, int paramInt2, Continuation<? super List<TransactionWithContact>> paramContinuation)
    throws Exception
  {
    return accountingDao.getAccountExpenseTransactions(paramLong, paramInt1, paramInt2, paramContinuation);
  }
}
