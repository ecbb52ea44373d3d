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
    /** The contact linked to the transaction, or null. */
    suspend fun getContact(transactionId: Long) = accountingDao.getContactForTransaction(transactionId)
    suspend fun getContactForTransaction(transactionId: Long) = accountingDao.getContactForTransaction(transactionId)
    suspend fun getAccount(accountId: Long) = accountingDao.getAccount(accountId)
    suspend fun getOpeningBalanceTransaction(accountId: Long) = accountingDao.getOpeningBalanceTransaction(accountId)
    suspend fun getTransactionImages(accountTransactionId: Long) =
        accountingDao.getTransactionImages(accountTransactionId)

    /** Expenses per expense account (Purchase left out) in the period. */
    suspend fun getExpenseAccountTotals(
        startDate: Long,
        endDate: Long
    ): List<ContactWithTotal> {
        return accountingDao.getExpenseForAccountForReport(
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
        return accountingDao.getTotalPurchasePerVendor(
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
        return accountingDao.getAccountTotal(AccountEnum.Purchase.id, min, max)
    }

    /**
     * Takes the same min/max range as getPurchaseTotal but is fixed to the Sale account id. Sales
     * are credits, so the total is negated to read positive.
     */
    suspend fun getSaleTotal(
        min: Long,
        max: Long
    ): Long {
        return -accountingDao.getAccountTotal(AccountEnum.Sale.id, min, max)
    }

    suspend fun getExpenseTotal(
        min: Long,
        max: Long
    ): Long {
        return accountingDao.getTotalExpense(min, max) ?: 0
    }

    suspend fun getLatestTransaction(): AccountTransaction? {
        return accountingDao.getLatestAccountTransaction()
    }

    /**
     * offset is the row to start from, pageSize the page size.
     */
    suspend fun getSaleTransactions(
        offset: Int,
        pageSize: Int
    ): List<TransactionWithContact> {
        return accountingDao.getTransactionsWithContactByType(
            AccountEnum.Sale.id, pageSize, offset
        )
    }

    suspend fun updateAccount(
        accountId: Long,
        name: String,
        openingBalance: Long,
        balanceDate: Long
    ) {
        accountingDao.updateAccount(accountId, name, openingBalance, balanceDate)
    }

    suspend fun renameAccount(accountId: Long, name: String) {
        accountingDao.updateAccount(accountId, name)
    }

    /** Stores the uploaded image's address and marks the image row synced. */
    suspend fun markImageSynced(imageId: Long, imageUrl: String) = accountingDao.markImageSynced(imageId, imageUrl)

    suspend fun insertAccount(account: Account): Long {
        return accountingDao.saveAccount(account)
    }

    suspend fun findAccount(accountId: Long) = accountingDao.findAccount(accountId)
    suspend fun saveTransaction(accountTransaction: AccountTransaction) {
        accountingDao.updateAccountTransaction(accountTransaction)
    }

    suspend fun insertContact(contact: Contact): Long {
        return accountingDao.insertContact(contact)
    }

    /**
     * Deletes the account; one that transactions still name throws SQLiteConstraintException.
     */
    suspend fun deleteAccount(accountId: Long): Int {
        return accountingDao.deleteAccountById(accountId)
    }

    suspend fun getAccountName(accountId: Long): String {
        return accountingDao.getAccount(accountId).name
    }

    /** Deletes the contact; one with transactions throws SQLiteConstraintException. */
    suspend fun deleteContact(contactId: Long) {
        accountingDao.deleteContact(contactId)
    }

    /** Drops the pending-delete record once the server has deleted the transaction. */
    suspend fun deleteDeletedTransaction(transactionId: Long) {
        accountingDao.deleteDeletedTransaction(transactionId)
    }

    suspend fun getTransactionWithContact(accountTransactionId: Long): TransactionWithContact {
        return accountingDao.getTransactionWithContact(accountTransactionId)
    }
    /** Creates an asset account with its opening balance. */
    suspend fun createAccount(
        name: String,
        openingBalance: Long,
        balanceDate: Long
    ) {
        accountingDao.createAccount(name, openingBalance, balanceDate)
    }

    /**
     * Matches Account.name against the enum constant names. An account named Receivable or Cheque
     * is dropped whatever its id, and a renamed one stays in the list.
     */
    suspend fun getAssetAccounts(): List<Account> {
        val excludedAccounts = setOf(AccountEnum.Receivable.name, AccountEnum.Cheque.name)
        return accountingDao.getAssetAccounts().filter {
                it.name !in excludedAccounts
            }
    }

    suspend fun findTransaction(transactionId: Long) =
        accountingDao.getAccountTransactionById(transactionId)

    /** Deletes the transaction and records it as deleted for the sync. */
    suspend fun deleteAccountTransaction(transactionId: Long) =
        accountingDao.deleteTransaction(transactionId)

    /**
     * All six lists go to the DAO in one insertAll call rather than as a separate insert for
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
        accountingDao.insertAll(
            accounts, contacts, accountTransactions, cheques,
            accountTransactionImages, contactTransactions
        )
    }

    suspend fun clearAllData() {
        accountingDao.deleteAllData()
        accountingDao.deleteAllData()
    }
}
