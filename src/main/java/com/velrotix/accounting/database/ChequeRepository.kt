package com.velrotix.accounting.database

import com.velrotix.accounting.dto.ChequeWithContact
import com.velrotix.accounting.entity.AccountEnum
import com.velrotix.accounting.entity.AccountTransactionImage

/**
 * Thin wrapper over AccountDao for cheques. Each method returns the DAO's suspend result
 * unchanged.
 */
class ChequeRepository(private val accountingDao: AccountDao)
{
  /** Marks the cheque processed with a ChequeProcessed transaction; returns that transaction's id. */
  suspend fun deleteCheque(paramLong: Long): Long
  {
    return accountingDao.processCheque(paramLong)
  }
  
  suspend fun getCheque(paramLong: Long): ChequeWithContact
  {
    return accountingDao.getChequeWithContact(paramLong)
  }
  
  suspend fun getChequeCount(): Long
  {
    return accountingDao.getAccountBalance(AccountEnum.Cheque.id)
  }
  
  suspend fun getChequeImages(paramLong: Long): List<AccountTransactionImage>
  {
    // Cheque images are the images of the transaction that submitted the cheque.
    return accountingDao.getTransactionImages(paramLong)
  }
  
  // paramInt1 is the row offset, paramInt2 the page size.
  suspend fun getChequesPage(paramInt1: Int, paramInt2: Int): List<ChequeWithContact>
  {
    return accountingDao.getChequesWithContactPaged(paramInt2, paramInt1)
  }
  
  /** Cancels a processed cheque: deletes its processed transaction and unmarks it. */
  suspend fun insertCheque(paramLong: Long): Long
  {
    return accountingDao.deleteChequeTransaction(paramLong)
  }
  
  // The search text is matched anywhere (SQL LIKE pattern).
  suspend fun searchCheques(paramString: String?): List<ChequeWithContact>
  {
    // Wrapping the text in % matches it anywhere. Any % or _ inside the search text also act as
    // wildcards. A null search becomes "%null%" through string concatenation.
    return accountingDao.findChequesWithContact("%" + paramString + "%")
  }
  
  /** Deletes an unprocessed cheque and its submitted transaction (recorded as deleted). */
  suspend fun updateChequeStatus(paramLong: Long, paramLong2: Long)
  {
    accountingDao.deleteCheque(paramLong)
    accountingDao.deleteTransaction(paramLong2)
  }
}
