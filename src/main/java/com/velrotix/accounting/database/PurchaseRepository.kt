/*
 * Handles the vendor side: purchases and vendor cash payments are written through
 * insertLinkedAccountTransaction with the vendor's contact id, and both touch Payable. The reads
 * give a contact's Payable balance, a page of that contact's transactions with contact details,
 * and the contact's full Payable row list. The class holds no state other than the DAO.
 */
package com.velrotix.accounting.database

import com.velrotix.accounting.dto.TransactionWithContact
import com.velrotix.accounting.entity.AccountEnum
import com.velrotix.accounting.entity.AccountTransaction
import com.velrotix.accounting.entity.TransactionType

class PurchaseRepository(private val accountingDao: AccountDao)
{
  suspend fun addPurchase(id: Long, amount: Long, createdDate: Long, documentId: String?, remark: String?, description: String?, contactId: Long): Long
  {
    // Purchase and Payable are fixed here. Only this method fills the sixth argument, which vendor
    // payments pass as null.
    return accountingDao.insertLinkedAccountTransaction(AccountTransaction(id, AccountEnum.Purchase.id, AccountEnum.Payable.id, amount, TransactionType.Purchase, documentId, remark, false, description, createdDate), contactId)
  }
  
  // The id defaults to 0, description to null and accountId to Cash. The other arguments are
  // always passed.
  suspend fun addVendorCashPayment(id: Long = 0L, amount: Long, createdDate: Long, description: String? = null, accountId: Long = AccountEnum.Cash.id, remark: String?, contactId: Long): Long
  {
    // Payable sits in the first account slot here, while addPurchase has it second, so payments
    // and purchases move Payable in opposite directions.
    return accountingDao.insertLinkedAccountTransaction(AccountTransaction(id, AccountEnum.Payable.id, accountId, amount, TransactionType.VendorCashPayment, null, remark, false, description, createdDate), contactId)
  }
  
  suspend fun getPayableTotal(contactId: Long): Long
  {
    // The total is per contact and limited to the Payable account.
    return accountingDao.getContactAccountBalance(contactId, AccountEnum.Payable.id)
  }
  
  // offset is the row to start from, pageSize the page size.
  suspend fun getPurchases(contactId: Long, offset: Int, pageSize: Int): List<TransactionWithContact>
  {
    // No account id is passed, so this pages every transaction of the contact, not only Purchase
    // or Payable rows. The page size goes before the offset in the DAO call.
    return accountingDao.getTransactionsWithContactForContact(contactId, pageSize, offset)
  }
  
  suspend fun getVendorTransactions(contactId: Long): List<AccountTransaction>
  {
    // The full list for the contact, limited to Payable, with no paging.
    return accountingDao.getContactAccountTransactions(contactId, AccountEnum.Payable.id)
  }
}
