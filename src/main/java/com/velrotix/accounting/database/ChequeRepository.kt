/*
 * Gives the cheque screens reads and state changes in one place. A cheque is read one at a time or
 * a page at a time, or found by search. Its images belong to the transaction that submitted it.
 * Processing adds a transaction and cancelling removes it, so the two calls move a cheque back and
 * forth. Deleting takes both the cheque id and the submitting transaction's id, because each is
 * removed by its own DAO call.
 */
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
  suspend fun processCheque(chequeId: Long): Long
  {
    return accountingDao.processCheque(chequeId)
  }
  
  suspend fun getCheque(chequeId: Long): ChequeWithContact
  {
    return accountingDao.getChequeWithContact(chequeId)
  }
  
  /**
   * The Cheque account's whole balance, with no date range or contact filter.
   */
  suspend fun getChequeTotal(): Long
  {
    return accountingDao.getAccountBalance(AccountEnum.Cheque.id)
  }
  
  suspend fun getChequeImages(submittedTransactionId: Long): List<AccountTransactionImage>
  {
    // Cheque images are the images of the transaction that submitted the cheque.
    return accountingDao.getTransactionImages(submittedTransactionId)
  }
  
  // offset is the row to start from, pageSize the page size.
  suspend fun getChequesPage(offset: Int, pageSize: Int): List<ChequeWithContact>
  {
    // The DAO takes the page size before the offset, the reverse of this method, so
    // getChequesPage(40, 20) calls it with (20, 40).
    return accountingDao.getChequesWithContactPaged(pageSize, offset)
  }
  
  /** Cancels a processed cheque: deletes its processed transaction and unmarks it. */
  suspend fun cancelCheque(chequeId: Long): Long
  {
    return accountingDao.deleteChequeTransaction(chequeId)
  }
  
  // The search text is matched anywhere (SQL LIKE pattern).
  suspend fun searchCheques(query: String?): List<ChequeWithContact>
  {
    // Wrapping the text in % matches it anywhere. Any % or _ inside the search text also act as
    // wildcards. A null search becomes "%null%" through string concatenation.
    return accountingDao.findChequesWithContact("%" + query + "%")
  }
  
  /** Deletes an unprocessed cheque and its submitted transaction (recorded as deleted). */
  suspend fun deleteCheque(chequeId: Long, submittedTransactionId: Long)
  {
    // These are two separate DAO calls: the cheque row goes first, then the transaction that
    // submitted it.
    accountingDao.deleteCheque(chequeId)
    accountingDao.deleteTransaction(submittedTransactionId)
  }
}
