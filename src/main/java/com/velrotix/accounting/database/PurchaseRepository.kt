package com.velrotix.accounting.database

import com.velrotix.accounting.dto.TransactionWithContact
import com.velrotix.accounting.entity.AccountEnum
import com.velrotix.accounting.entity.AccountTransaction
import com.velrotix.accounting.entity.TransactionType

class PurchaseRepository(private val accountingDao: AccountDao)
{
  suspend fun addPurchase(paramLong1: Long, paramLong2: Long, paramLong3: Long, paramString1: String?, paramString2: String?, paramString3: String?, paramLong4: Long): Long
  {
    // Purchase and Payable are fixed here. Only this method fills the sixth argument, which vendor
    // payments pass as null.
    return accountingDao.insertLinkedAccountTransaction(AccountTransaction(paramLong1, AccountEnum.Purchase.id, AccountEnum.Payable.id, paramLong2, TransactionType.Purchase, paramString1, paramString2, false, paramString3, paramLong3), paramLong4)
  }
  
  // The id defaults to 0, description to null and accountId to Cash. The other arguments are
  // always passed.
  suspend fun addVendorCashPayment(id: Long = 0L, amount: Long, createdDate: Long, description: String? = null, accountId: Long = AccountEnum.Cash.id, remark: String?, contactId: Long): Long
  {
    // Payable sits in the first account slot here, while addPurchase has it second, so payments
    // and purchases move Payable in opposite directions.
    return accountingDao.insertLinkedAccountTransaction(AccountTransaction(id, AccountEnum.Payable.id, accountId, amount, TransactionType.VendorCashPayment, null, remark, false, description, createdDate), contactId)
  }
  
  suspend fun getPayableTotal(paramLong: Long): Long
  {
    // The total is per contact and limited to the Payable account.
    return accountingDao.getContactAccountBalance(paramLong, AccountEnum.Payable.id)
  }
  
  // paramInt1 is the row offset, paramInt2 the page size.
  suspend fun getPurchases(paramLong: Long, paramInt1: Int, paramInt2: Int): List<TransactionWithContact>
  {
    return accountingDao.getTransactionsWithContactForContact(paramLong, paramInt2, paramInt1)
  }
  
  suspend fun getVendorTransactions(paramLong: Long): List<AccountTransaction>
  {
    return accountingDao.getContactAccountTransactions(paramLong, AccountEnum.Payable.id)
  }
}
