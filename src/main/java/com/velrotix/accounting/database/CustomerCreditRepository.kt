/*
 * Records what customers owe and what they pay back, and reads it back, always on the Receivable
 * account for one contact. Both writers build one AccountTransaction and pass it to
 * insertLinkedAccountTransaction together with the contact id, and return the DAO's result. The
 * reads then give that contact's Receivable balance, a page of rows with contact details, or the
 * full row list.
 */
package com.velrotix.accounting.database

import com.velrotix.accounting.dto.TransactionWithContact
import com.velrotix.accounting.entity.AccountEnum
import com.velrotix.accounting.entity.AccountTransaction
import com.velrotix.accounting.entity.TransactionType

class CustomerCreditRepository(private val accountingDao: AccountDao)
{
  // The id defaults to 0, accountId to Sale, and the two strings to null. amount and
  // createdDate are always taken as given.
  suspend fun addCustomerCredit(id: Long = 0L, amount: Long, createdDate: Long, accountId: Long = AccountEnum.Sale.id, description: String? = null, remark: String? = null, contactId: Long): Long
  {
    // Receivable and accountId sit in the opposite slots to recordCustomerCreditReceived, so a
    // credit and its repayment move Receivable in opposite directions.
    return accountingDao.insertLinkedAccountTransaction(AccountTransaction(id, AccountEnum.Receivable.id, accountId, amount, TransactionType.CustomerCredit, null, remark, false, description, createdDate), contactId)
  }
  
  suspend fun getCustomerCreditBalance(contactId: Long): Long
  {
    // The balance is per contact and limited to the Receivable account.
    return accountingDao.getContactAccountBalance(contactId, AccountEnum.Receivable.id)
  }
  
  // offset is the row to start from, pageSize the page size.
  suspend fun getCustomerCredits(contactId: Long, offset: Int, pageSize: Int): List<TransactionWithContact>
  {
    // Receivable is fixed, so only this contact's Receivable rows are paged. The DAO takes the
    // page size before the offset, the reverse of this method's parameters.
    return accountingDao.getTransactionsWithContactForAccountAndContact(AccountEnum.Receivable.id, contactId, pageSize, offset)
  }
  
  suspend fun getCustomerTransactions(contactId: Long): List<AccountTransaction>
  {
    // Unlike getCustomerCredits, this returns every Receivable row for the contact as plain
    // transactions, with no paging and no contact details.
    return accountingDao.getContactAccountTransactions(contactId, AccountEnum.Receivable.id)
  }
  
  /**
   * Every parameter is required here. There is no default account or id as in addCustomerCredit,
   * so callers must name the account taking the repayment.
   */
  suspend fun recordCustomerCreditReceived(id: Long, amount: Long, createdDate: Long, remark: String?, accountId: Long, description: String?, contactId: Long): Long
  {
    // The two strings also swap places compared with addCustomerCredit: remark comes before
    // description here.
    return accountingDao.insertLinkedAccountTransaction(AccountTransaction(id, accountId, AccountEnum.Receivable.id, amount, TransactionType.CustomerCreditReceived, null, remark, false, description, createdDate), contactId)
  }
}
