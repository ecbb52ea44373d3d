package com.velrotix.accounting.database;

import com.velrotix.accounting.dto.TransactionWithContact;
import com.velrotix.accounting.entity.AccountEnum;
import com.velrotix.accounting.entity.AccountTransaction;
import com.velrotix.accounting.entity.TransactionType;

import kotlin.coroutines.Continuation;

import java.util.List;

public final class PurchaseRepository
{
  private final AccountDao accountingDao;
  
  public PurchaseRepository(AccountDao paramAccountDao)
  {
    accountingDao = paramAccountDao;
  }
  
  // Fills in the defaulted arguments selected by the bit mask.
  public static Object addVendorCashPayment$default(PurchaseRepository paramRepository, long paramLong1, long paramLong2, long paramLong3, String paramString1, long paramLong4, String paramString2, long paramLong5, Continuation paramContinuation, int paramInt, Object paramObject)
  {
    // Bit 1 defaults the id to 0, bit 8 defaults paramString1 to null, and bit 0x10 defaults
    // paramLong4 to Cash. The other arguments are always passed. Mask 0x19 gives id 0, a null
    // paramString1 and Cash.
    return paramRepository.addVendorCashPayment((paramInt & 1) != 0 ? 0L : paramLong1, paramLong2, paramLong3, (paramInt & 8) != 0 ? null : paramString1, (paramInt & 0x10) != 0 ? AccountEnum.Cash.getId() : paramLong4, paramString2, paramLong5, paramContinuation);
  }
  
  public final Object addPurchase(long paramLong1, long paramLong2, long paramLong3, String paramString1, String paramString2, String paramString3, long paramLong4, Continuation<? super Long> paramContinuation)
  {
    // Purchase and Payable are fixed here. Only this method fills the sixth argument, which vendor
    // payments pass as null.
    return accountingDao.insertLinkedAccountTransaction(new AccountTransaction(paramLong1, AccountEnum.Purchase.getId(), AccountEnum.Payable.getId(), paramLong2, TransactionType.Purchase, paramString1, paramString2, false, paramString3, paramLong3, 0L, 1152, null), paramLong4, paramContinuation);
  }
  
  public final Object addVendorCashPayment(long paramLong1, long paramLong2, long paramLong3, String paramString1, long paramLong4, String paramString2, long paramLong5, Continuation<? super Long> paramContinuation)
  {
    // Payable sits in the first account slot here, while addPurchase has it second, so payments
    // and purchases move Payable in opposite directions.
    return accountingDao.insertLinkedAccountTransaction(new AccountTransaction(paramLong1, AccountEnum.Payable.getId(), paramLong4, paramLong2, TransactionType.VendorCashPayment, null, paramString2, false, paramString1, paramLong3, 0L, 1184, null), paramLong5, paramContinuation);
  }
  
  public final Object getPayableTotal(long paramLong, Continuation<? super Long> paramContinuation)
    throws Exception
  {
    // The total is per contact and limited to the Payable account.
    return accountingDao.getContactAccountBalance(paramLong, AccountEnum.Payable.getId(), paramContinuation);
  }
  
  public final Object getPurchases(long paramLong, int paramInt1, int paramInt2, Continuation<? super List<TransactionWithContact>> paramContinuation)
    throws Exception
  {
    return accountingDao.getPurchaseTransactions(paramLong, paramInt1, paramInt2, paramContinuation);
  }
  
  public final Object getVendorTransactions(long paramLong, Continuation<? super List<AccountTransaction>> paramContinuation)
    throws Exception
  {
    return accountingDao.getAccountTransactions(paramLong, paramContinuation);
  }
}
