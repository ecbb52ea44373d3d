/*
 * Writes salary rows for one contact and pages them back. recordSalaryPayment always puts Cash in
 * the first account slot and Salary in the second. recordSalaryExpense puts Salary first and a
 * caller-chosen account second. Both rows carry type ExpenseSalary, so the reader returns both
 * kinds together, and only the order of the accounts tells them apart.
 */
package com.velrotix.accounting.database

import com.velrotix.accounting.dto.TransactionWithContact
import com.velrotix.accounting.entity.AccountEnum
import com.velrotix.accounting.entity.AccountTransaction
import com.velrotix.accounting.entity.TransactionType

/**
 * Records and reads salary rows. Each written row is linked to a contact through
 * insertLinkedAccountTransaction.
 */
class SalaryTransactionRecorder(private val accountingDao: AccountDao) {

    suspend fun getSalaryTransactions(contactId: Long, offset: Int, pageSize: Int): List<TransactionWithContact> {
        // The Salary account id is fixed, so only rows touching Salary for this contact are asked
        // for, one page of pageSize rows from offset.
        return this.accountingDao.getTransactionsWithContactForAccountAndContact(AccountEnum.Salary.id, contactId, pageSize, offset)
    }

    // id defaults to 0, remark and comment to null. amount, createdDate and contactId have no
    // defaults.
    suspend fun recordSalaryPayment(id: Long = 0, amount: Long, createdDate: Long, remark: String? = null, comment: String? = null, contactId: Long): Long {
        // Cash goes first and Salary second. recordSalaryExpense below uses the reverse order with
        // the same ExpenseSalary type.
        return this.accountingDao.insertLinkedAccountTransaction(AccountTransaction(id, AccountEnum.Cash.id, AccountEnum.Salary.id, amount, TransactionType.ExpenseSalary, null, remark, false, comment, createdDate), contactId)
    }

    /**
     * comment comes before remark in this parameter list, the opposite of recordSalaryPayment, so
     * the two are easy to swap by position.
     */
    suspend fun recordSalaryExpense(id: Long, amount: Long, createdDate: Long, comment: String?, accountId: Long, remark: String?, contactId: Long): Long {
        // accountId takes the second slot, so the caller picks the other account, where
        // recordSalaryPayment always uses Cash. No parameter here has a default.
        return this.accountingDao.insertLinkedAccountTransaction(AccountTransaction(id, AccountEnum.Salary.id, accountId, amount, TransactionType.ExpenseSalary, null, remark, false, comment, createdDate), contactId)
    }
}
