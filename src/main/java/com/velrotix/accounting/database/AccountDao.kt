package com.velrotix.accounting.database

import com.velrotix.accounting.dto.ChequeWithContact
import com.velrotix.accounting.dto.ContactWithTotal
import com.velrotix.accounting.dto.TransactionWithContact
import com.velrotix.accounting.entity.Account
import com.velrotix.accounting.entity.AccountEnum
import com.velrotix.accounting.entity.AccountTransaction
import com.velrotix.accounting.entity.AccountTransactionImage
import com.velrotix.accounting.entity.AccountType
import com.velrotix.accounting.entity.AccountTypeEnum
import com.velrotix.accounting.entity.Cheque
import com.velrotix.accounting.entity.ClearBookOptions
import com.velrotix.accounting.entity.Contact
import com.velrotix.accounting.entity.ContactTransaction
import com.velrotix.accounting.entity.ContactType
import com.velrotix.accounting.entity.ContactTypeEnum
import com.velrotix.accounting.entity.DeletedTransaction
import com.velrotix.accounting.entity.TransactionType

/**
 * Data access operations for accounts, contacts, cheques and their transactions.
 */
interface AccountDao {

    fun insertAccounts(accounts: List<Account>)

    fun saveAccounts(accounts: List<Account>)

    fun insertAccountTransactions(transactions: List<AccountTransaction>)

    suspend fun getChequesWithContactPaged(limit: Int, offset: Int): List<ChequeWithContact>

    fun insertContacts(contacts: List<Contact>)

    suspend fun insertContactTransaction(contactTransaction: ContactTransaction): Long

    fun insertCheques(cheque: List<Cheque>)

    suspend fun getLatestAccountTransaction(): AccountTransaction

    suspend fun insertAccount(account: Account): Long

    suspend fun saveAccount(account: Account): Long

    suspend fun insertAccountTransaction(transaction: AccountTransaction): Long

    suspend fun updateTransactionNote(transactionId: Long, note: String)

    /** Inserts the transaction and links it to the given contact; returns the new transaction ID. */
    suspend fun insertLinkedAccountTransaction(
        accountTransaction: AccountTransaction, contactId: Long): Long{
        // The transaction is inserted first because the contact link needs its generated ID.
        val id = insertAccountTransaction(accountTransaction)
        // The link row is built with ID 0, joining the given contact to the new transaction.
        insertContactTransaction(ContactTransaction(0, contactId, id))
        return id
    }

    fun insertContactTransactions(contactTransactions: List<ContactTransaction>)

    fun insertAccountTypes(accountTypes: List<AccountType>)

    fun insertContactTypes(contactTypes: List<ContactType>)

    fun deleteAllData()

    suspend fun findChequesWithContact(query: String): List<ChequeWithContact>

    suspend fun getChequeWithContact(transactionId: Long): ChequeWithContact

    suspend fun insertTransactionImage(image: AccountTransactionImage): Long

    fun insertTransactionImages(vendorTransactionImage: List<AccountTransactionImage>)

    suspend fun getTransactionImages(transactionId: Long): List<AccountTransactionImage>

    suspend fun insertClearBookOptions(clearBookOptions: ClearBookOptions): Long

    suspend fun updateOptions(clearBookOptions: ClearBookOptions)

    /** Inserts the options, or updates them when the insert returns -1. */
    suspend fun saveClearBookOptions(clearBookOptions: ClearBookOptions) {
        // An insert result of -1 is taken to mean the options row already exists, so the same
        // values are written through updateOptions instead; any other result ends the call after
        // the insert.
        val id = insertClearBookOptions(clearBookOptions)
        if (id == -1L) {
            updateOptions(clearBookOptions)
        }
    }

    suspend fun getChequeById(chequeId: Long): Cheque

    suspend fun getChequeByTransactionId(transactionId: Long): Cheque

    suspend fun getAccountTransactionById(transactionId: Long): AccountTransaction?

    suspend fun getAccount(id: Long): Account

    suspend fun findAccount(id: Long): Account

    suspend fun updateAccount(id: Long, name: String)

    suspend fun updateAccountTransaction(accountTransaction: AccountTransaction)

    suspend fun getTotalForAccount(accountId: Long, expenseAccountTypeId: Long): Long?

    suspend fun getContact(id: Long): Contact

    suspend fun insertContact(contact: Contact): Long

    suspend fun insertDeletedTransaction(deletedTransaction: DeletedTransaction): Long

    suspend fun getCountOfAccountTransactions(accountId: Long, transactionId: Long): Int

    suspend fun getTransactionsWithContactForAccount(
        accountId: Long,
        numberOfRows: Int, offset: Int): List<TransactionWithContact>

    suspend fun getTransactionsWithContactByType(accountId: Long,
                                                 numberOfRows: Int, offset: Int): List<TransactionWithContact>

    suspend fun getTransactionsWithContact(id: Long, numberOfRows: Int, offset: Int): List<TransactionWithContact>

    suspend fun getTransactionsWithContactForContact(contactId: Long, numberOfRows: Int, offset: Int): List<TransactionWithContact>

    suspend fun getTransactionsWithContactForAccountAndContact(
        accountId: Long, contactId: Long,
        numberOfRows: Int, offset: Int): List<TransactionWithContact>

    suspend fun getRecentTransactionsWithContact(numberOfRows: Int, offset: Int): List<TransactionWithContact>

    suspend fun getTransactionWithContact(transactionId: Long): TransactionWithContact

    suspend fun getCountOfTransactions(accountId: Long): Int

    suspend fun getCountOfTransactionImages(transactionId: Long): Int

    suspend fun getTransactionNote(transactionId: Long): String

    suspend fun setChequeProcessed(chequeId: Long, transactionId: Long): Int

    suspend fun getOpeningBalanceTransaction(
        accountId: Long,
        transactionType: TransactionType = TransactionType.OpeningBalance
    ): AccountTransaction?

    suspend fun deleteOpeningBalance(
        accountId: Long = AccountEnum.Investment.id,
        transactionType: TransactionType = TransactionType.OpeningBalance
    )

    /** Renames the account and replaces its opening balance transaction. */
    suspend fun updateAccount(accountId: Long, name: String, openingBalance: Long, balanceDate: Long) {
        updateAccount(accountId, name)
        // The old opening balance is removed before the new one is inserted, so the account keeps
        // one such transaction. Unlike createAccount, a zero balance still gets a transaction
        // here.
        deleteOpeningBalance(accountId)
        val transactionType = TransactionType.OpeningBalance
        // The counter account is always Investment, and the note holds the type's name, as in
        // createAccount.
        val openingBalanceTransaction = AccountTransaction(
            0, accountId, AccountEnum.Investment.id, openingBalance, transactionType,
            notes = transactionType.name, date = balanceDate
        )
        insertAccountTransaction(openingBalanceTransaction)
    }

    /** Creates an asset account and, for a non-zero amount, its opening balance transaction. */
    suspend fun createAccount(name: String, openingBalance: Long, balanceDate: Long) {
        // New accounts from this path always get the Asset account type.
        val accountId = insertAccount(Account(0, name, AccountTypeEnum.Asset.id))
        // A zero opening balance creates the account with no opening transaction.
        if (openingBalance != 0L) {
            val transactionType = TransactionType.OpeningBalance
            val openingBalanceTransaction = AccountTransaction(
                0, accountId, AccountEnum.Investment.id, openingBalance, transactionType,
                notes = transactionType.name, date = balanceDate
            )
            insertAccountTransaction(openingBalanceTransaction)
        }
    }

    suspend fun getAssetAccountTypes(accountTypeId: Long = AccountTypeEnum.Asset.id): List<Account>

    suspend fun getExpenseForAccountForReport(
        from: Long,
        to: Long,
        expenseAccountTypeId: Long = AccountTypeEnum.Expense.id,
        purchaseAccountId: Long = AccountEnum.Purchase.id
    ): List<ContactWithTotal>

    suspend fun getExpenseAccounts(expenseAccountTypeId: Long = AccountTypeEnum.Expense.id,
                                    purchaseAccountTypeId: Long = AccountEnum.Purchase.id,
                                    salaryAccountTypeId: Long = AccountEnum.Salary.id): List<Account>

    suspend fun getTotalPurchasePerVendor(
        accountId: Long,
        from: Long,
        to: Long,
        contactTypeId: Long = ContactTypeEnum.Vendor.id
    ): List<ContactWithTotal>

    suspend fun getContactTotals(contactTypeId: Long, to: Long): List<ContactWithTotal>

    suspend fun getAccountTotal(accountId: Long, from: Long, to: Long): Long

    suspend fun getContactTotal(contactId: Long, from: Long, to: Long): Long

    suspend fun getTotalByType(typeId: Long, from: Long, to: Long): Long

    suspend fun getAccountBalance(id: Long): Long

    suspend fun getTransactionsForAccount(accountId: Long): List<AccountTransaction>

    suspend fun getTransactionsBetween(from: Long, to: Long): List<AccountTransaction>

    suspend fun getIdOfContacts(): List<Long>

    suspend fun getIdOfAccounts(): List<Long>

    fun deleteAccountById(accountId: Long): Int

    /** Deletes the account and records the given transaction as deleted. */
    suspend fun deleteAccount(accountId: Long, transactionId: Long) {
        // The deleted-transaction record stores the given transaction ID, not the account ID.
        deleteAccountById(accountId)
        insertDeletedTransaction(DeletedTransaction(0, transactionId))
    }

    suspend fun deleteContact(contactId: Long)

    suspend fun deleteTransactionById(transactionId: Long): Int

    /** Deletes the transaction, records it as deleted and returns the delete count. */
    suspend fun deleteTransaction(transactionId: Long): Int {
        // The deleted record is written even when the delete count is 0, for example when no row
        // had this ID.
        val count = deleteTransactionById(transactionId)
        insertDeletedTransaction(DeletedTransaction(0, transactionId))
        return count
    }

    /** Books a processed cheque as a transaction for its contact and marks the cheque with it. */
    suspend fun processCheque(chequeId: Long): Long {
        val cheque = getChequeById(chequeId)
        // The amount moves between the Cheque and Cash accounts, with the cheque number passed to
        // the transaction and repeated in the note.
        val transaction = AccountTransaction(
            0, AccountEnum.Cheque.id, AccountEnum.Cash.id, cheque.amount, TransactionType.ChequeProcessed,
            cheque.number, notes = "Cheque " + cheque.number + " processed"
        )
        val transactionId = insertLinkedAccountTransaction(transaction, cheque.contactId)
        // The cheque is marked only after its transaction exists and is linked, since
        // setChequeProcessed records that transaction's ID.
        setChequeProcessed(chequeId, transactionId)
        return transactionId
    }

    /** Deletes the transaction of a processed cheque; returns -1 if the cheque has none, else 0. */
    suspend fun deleteChequeTransaction(chequeId: Long): Long {
        val cheque = getChequeById(chequeId)
        // A cheque with no processed transaction returns -1 and nothing is deleted.
        val processedTransactionId = cheque.processedTransactionId ?: return -1L
        // Only the transaction is deleted and recorded as deleted here; this method does not
        // change the cheque row itself.
        deleteTransaction(processedTransactionId)
        return 0L
    }

    suspend fun getTotalExpense(
        from: Long,
        to: Long,
        expenseAccountTypeId: Long = AccountTypeEnum.Expense.id,
        purchaseAccountId: Long = AccountEnum.Purchase.id
    ): Long?

    suspend fun insertAll(
        accounts: List<Account>,
        contacts: List<Contact>,
        transactions: List<AccountTransaction>,
        cheques: List<Cheque>,
        images: List<AccountTransactionImage>,
        contactTransactions: List<ContactTransaction>
    ) {
        // Accounts and contacts go in before the transactions that name them. Contact links,
        // cheques and images are inserted after the transactions.
        insertAccounts(accounts)
        insertContacts(contacts)
        insertAccountTransactions(transactions)
        insertContactTransactions(contactTransactions)
        insertCheques(cheques)
        insertTransactionImages(images)
    }

}
