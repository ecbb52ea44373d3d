package com.velrotix.accounting.database

import com.velrotix.accounting.dto.ContactWithTotal
import com.velrotix.accounting.dto.TransactionWithContact
import com.velrotix.accounting.entity.Account
import com.velrotix.accounting.entity.AccountEnum
import com.velrotix.accounting.entity.AccountTransaction
import com.velrotix.accounting.entity.AccountTransactionImage
import com.velrotix.accounting.entity.AccountTypeEnum
import com.velrotix.accounting.entity.Cheque
import com.velrotix.accounting.entity.Contact
import com.velrotix.accounting.entity.ContactTransaction
import com.velrotix.accounting.entity.ContactTypeEnum

/**
 * Thin suspend wrapper over AccountDao that fixes the account and contact type ids each query
 * needs, so callers pass only ids, ranges or page values.
 */
class AccountingDbRepository(private val accountingDao: AccountDao) {
    suspend fun getCheque(transactionId: Long) = accountingDao.getChequeByTransactionId(transactionId)
    suspend fun getContact(contactId: Long) = accountingDao.getContactById(contactId)
    suspend fun getAccount(accountId: Long) = accountingDao.getAccountById(accountId)
    suspend fun getTransaction(accountId: Long) = accountingDao.getTransactionByType(accountId)
    suspend fun getTransactionImages(accountTransactionId: Long) =
        accountingDao.getTransactionImages(accountTransactionId)

    suspend fun getContactTotals(
        startDate: Long,
        endDate: Long
    ): List<ContactWithTotal> {
        return accountingDao.getContactTotals(
            startDate, endDate
        )
    }

    /**
     * Customers are paired with the Receivable account, vendors with Payable and employees with
     * Salary. Each list totals that one account per contact.
     */
    suspend fun getCustomersWithReceivable(): List<ContactWithTotal> {
        return accountingDao.getContactTotalsByType(
            ContactTypeEnum.Customer.id,
            AccountEnum.Receivable.id
        )
    }

    suspend fun getVendorsWithPayable(): List<ContactWithTotal> {
        return accountingDao.getContactTotalsByType(
            ContactTypeEnum.Vendor.id,
            AccountEnum.Payable.id
        )
    }

    /**
     * Totals only the Purchase account, limited to the given startDate to endDate range.
     */
    suspend fun getPurchaseContactTotals(
        startDate: Long,
        endDate: Long
    ): List<ContactWithTotal> {
        return accountingDao.getContactTotalsForPeriod(
            AccountEnum.Purchase.id, startDate, endDate
        )
    }

    suspend fun getEmployeesWithSalary(): List<ContactWithTotal> {
        return accountingDao.getContactTotalsByType(
            ContactTypeEnum.Employee.id,
            AccountEnum.Salary.id
        )
    }

    suspend fun getPurchaseTotal(
        min: Long,
        max: Long
    ): Long {
        return accountingDao.getTotalForAccount(AccountEnum.Purchase.id, min, max)
    }

    /**
     * Takes the same min/max range as getPurchaseTotal but is fixed to the Sale account id.
     */
    suspend fun getSaleTotal(
        min: Long,
        max: Long
    ): Long {
        return accountingDao.insertAccountEntry(AccountEnum.Sale.id, min, max)
    }

    suspend fun getAccountTotal(
        min: Long,
        max: Long
    ): Long {
        return accountingDao.getTotalExpense(min, max)
    }

    suspend fun getLatestTransaction(): AccountTransaction {
        return accountingDao.getLatestAccountTransaction()
    }

    /**
     * pageIndex and pageRecordCount go straight to the DAO, which decides how they map to an
     * offset.
     */
    suspend fun getSaleTransactions(
        pageIndex: Int,
        pageRecordCount: Int
    ): List<TransactionWithContact> {
        return accountingDao.getTransactionsWithContactByType(
            AccountEnum.Sale.id, pageIndex, pageRecordCount
        )
    }

    suspend fun updateTransactionAmount(
        amount: Long,
        remark: String,
        accountTransmissionType: Long,
        accountTransactionId: Long
    ) {
        accountingDao.upsertOpeningBalance(amount, remark, accountTransmissionType, accountTransactionId)
    }

    suspend fun renameAccount(accountId: Long, name: String) {
        accountingDao.updateAccountName(accountId, name)
    }

    suspend fun insertAccount(upserted: Account): Long {
        return accountingDao.saveAccount(upserted)
    }

    suspend fun findAccount(accountId: Long) = accountingDao.getDefaultAccount(accountId)
    suspend fun saveTransaction(accountTransaction: AccountTransaction) {
        accountingDao.updateAccountTransaction(accountTransaction)
    }

    suspend fun insertContact(contact: Contact): Long {
        return accountingDao.insertContact(contact)
    }

    /**
     * Counts only entries with the Expense type id for this account id.
     */
    suspend fun getExpenseCount(accountId: Long): Int {
        return accountingDao.countAccountsByType(accountId, AccountTypeEnum.Expense.id)
    }

    suspend fun getAccountName(accountId: Long): String {
        return accountingDao.getTransactionNote(accountId)
    }

    suspend fun getTransactionCount(accountId: Long): Int {
        return accountingDao.countContactTransactions(accountId)
    }

    suspend fun deleteTransaction(transactionId: Long) {
        accountingDao.deleteAccount(transactionId)
    }

    suspend fun getTransactionWithContact(accountTransactionId: Long): TransactionWithContact {
        return accountingDao.getTransactionWithContact(accountTransactionId)
    }
    suspend fun updateRemark(
        remark: String,
        type: Long,
        transactionId: Long
    ) {
        accountingDao.updateTransactionNote(remark, type, transactionId)
    }

    /**
     * Matches Account.name against the enum constant names. An account named Receivable or Cheque
     * is dropped whatever its id, and a renamed one stays in the list.
     */
    suspend fun getAssetAccountTypes(): List<Account> {
        val excludedAccounts = setOf(AccountEnum.Receivable.name, AccountEnum.Cheque.name)
        return accountingDao.getAccountsByType().filter {
                it.name !in excludedAccounts
            }
    }

    suspend fun findTransaction(transactionId: Long) =
        accountingDao.getAccountTransactionById(transactionId)

    suspend fun countTransactionsByAccount(accountId: Long) =
        accountingDao.countTransactionsForAccount(accountId)

    /**
     * All six lists go to the DAO in one restoreBackup call rather than as a separate insert for
     * each entity.
     */
    suspend fun insertAll(
        accounts: List<Account>,
        contacts: List<Contact>,
        accountTransactions: List<AccountTransaction>,
        cheques: List<Cheque>,
        accountTransactionImages: List<AccountTransactionImage>,
        contactTransactions: List<ContactTransaction>
    ) {
        accountingDao.restoreBackup(
            accounts, contacts, accountTransactions, cheques,
            accountTransactionImages, contactTransactions
        )
    }

    suspend fun clearAllData() {
        accountingDao.deleteAllData()
        accountingDao.deleteAllData()
    }
}
