/*
 * Declares the Room data access interface for a double-entry ledger. Each AccountTransaction
 * carries an amount between a debit account and a credit account, and balances are worked out in
 * SQL as debit minus credit. The string constants at the top are shared SQL fragments, so editing
 * one changes every query that concatenates it. Default methods combine the generated calls into
 * multi-step operations: opening balances, transactions linked to a contact, cheque processing,
 * and deletes that queue a DeletedTransaction ID for later sync. Those steps run in the order
 * written, and later steps use the IDs returned by earlier ones.
 */
package com.velrotix.accounting.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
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

/** The name three screens use for this DAO. */
typealias AccountingDao = AccountDao

/** A transaction with both account names and the name of its contact ("" when it has none). */
private const val TRANSACTION_WITH_CONTACT = "SELECT t.id, t.amount, t.comment, t.createdDate, t.creditAccount, " +
        "ca.name AS creditAccountName, t.debitAccount, da.name AS debitAccountName, IFNULL(c.name, '') AS name, " +
        "t.remark, t.synced, t.type FROM AccountTransaction t JOIN Account da ON da.id = t.debitAccount " +
        "JOIN Account ca ON ca.id = t.creditAccount LEFT JOIN ContactTransaction ct ON ct.transactionId = t.id " +
        "LEFT JOIN Contact c ON c.id = ct.contactId "
/** Newest first, one page. */
private const val PAGE = " ORDER BY t.createdDate DESC, t.id DESC LIMIT :numberOfRows OFFSET :offset"
/**
 * Inner join on Contact, so a cheque whose contactId matches no contact row is left out. The
 * fragment ends with a space so callers can append WHERE or ORDER BY straight after it.
 */
private const val CHEQUE_WITH_CONTACT = "SELECT ch.id, ch.number AS chequeNumber, ch.amount, ch.submittedTransactionId, " +
        "ch.processedTransactionId, ch.dueDate, c.name AS contactName, ch.contactId FROM Cheque ch " +
        "JOIN Contact c ON c.id = ch.contactId "
/** Debit minus credit of the account :accountId over the transactions t. */
private const val DEBIT_MINUS_CREDIT =
    "IFNULL(SUM(CASE WHEN t.debitAccount = :accountId THEN t.amount WHEN t.creditAccount = :accountId THEN -t.amount ELSE 0 END), 0)"

/**
 * Data access operations for accounts, contacts, cheques and their transactions.
 */
@Dao
interface AccountDao {

    /**
     * REPLACE overwrites any row with the same primary key, so importing the same list twice
     * leaves one copy of each account.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAccounts(accounts: List<Account>)

    /**
     * Same annotation and parameter as insertAccounts, so rows with existing keys are replaced in
     * the same way.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun saveAccounts(accounts: List<Account>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAccountTransactions(transactions: List<AccountTransaction>)

    /**
     * Newest due date comes first, and ch.id DESC breaks ties so pages do not shift between calls.
     * For example, limit 20 with offset 40 gives the third page.
     */
    @Query(CHEQUE_WITH_CONTACT + "ORDER BY ch.dueDate DESC, ch.id DESC LIMIT :limit OFFSET :offset")
    suspend fun getChequesWithContactPaged(limit: Int, offset: Int): List<ChequeWithContact>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertContacts(contacts: List<Contact>)

    /**
     * Returns the row ID of the link row, not the ID of the transaction it links.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertContactTransaction(contactTransaction: ContactTransaction): Long

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertCheques(cheque: List<Cheque>)

    /**
     * Picks the highest id, not the latest createdDate. A transaction inserted last with an old
     * date is still the one returned.
     */
    @Query("SELECT * FROM AccountTransaction ORDER BY id DESC LIMIT 1")
    suspend fun getLatestAccountTransaction(): AccountTransaction?

    @Insert
    suspend fun insertAccount(account: Account): Long

    /**
     * Same REPLACE behaviour as insertAccount's variant below, but an existing key overwrites the
     * row instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun saveAccount(account: Account): Long

    /**
     * The returned row ID is what insertLinkedAccountTransaction uses as the transaction ID for
     * the contact link.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAccountTransaction(transaction: AccountTransaction): Long

    /**
     * Writes the comment column, which getTransactionNote reads back. An unknown transactionId
     * changes no row.
     */
    @Query("UPDATE AccountTransaction SET comment = :note WHERE id = :transactionId")
    suspend fun updateTransactionNote(transactionId: Long, note: String)

    /** Inserts the transaction and links it to the given contact; returns the new transaction ID. */
    suspend fun insertLinkedAccountTransaction(
        accountTransaction: AccountTransaction, contactId: Long): Long{
        // The transaction must be inserted first, because the link row needs its new ID.
        val id = insertAccountTransaction(accountTransaction)
        // The link row pairs contactId with the ID just returned. Its own ID is passed as 0.
        insertContactTransaction(ContactTransaction(0, contactId, id))
        return id
    }

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertContactTransactions(contactTransactions: List<ContactTransaction>)

    /**
     * IGNORE keeps account types that are already stored, so seeding can be repeated without
     * changing them.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insertAccountTypes(accountTypes: List<AccountType>)

    /**
     * As with account types, contact types that are already stored are left unchanged.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insertContactTypes(contactTypes: List<ContactType>)

    /** Deletes the user's rows; images and contact links go with their transactions, seed rows stay. */
    fun deleteAllData() {
        // Only these four tables are cleared. Accounts, ClearBookOptions and the type tables keep
        // their rows.
        deleteAllTransactions()
        deleteAllContacts()
        deleteAllCheques()
        // Clearing this table empties the queue that getPendingDeleteSyncIds reads, so deletes
        // that were never sent are dropped as well.
        deleteAllDeletedTransactions()
    }

    @Query("DELETE FROM AccountTransaction")
    fun deleteAllTransactions()

    @Query("DELETE FROM Contact")
    fun deleteAllContacts()

    @Query("DELETE FROM Cheque")
    fun deleteAllCheques()

    @Query("DELETE FROM DeletedTransaction")
    fun deleteAllDeletedTransactions()

    /**
     * The query string is matched as given, so the caller adds any wildcards. For example, "%12%"
     * matches cheque numbers or contact names containing 12.
     */
    @Query(CHEQUE_WITH_CONTACT + "WHERE ch.number LIKE :query OR c.name LIKE :query ORDER BY ch.dueDate DESC")
    suspend fun findChequesWithContact(query: String): List<ChequeWithContact>

    /**
     * Because of the inner join to Contact, a cheque with no matching contact produces no row
     * here.
     */
    @Query(CHEQUE_WITH_CONTACT + "WHERE ch.id = :chequeId")
    suspend fun getChequeWithContact(chequeId: Long): ChequeWithContact

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertTransactionImage(image: AccountTransactionImage): Long

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertTransactionImages(images: List<AccountTransactionImage>)

    @Query("SELECT * FROM AccountTransactionImage WHERE transactionId = :transactionId")
    suspend fun getTransactionImages(transactionId: Long): List<AccountTransactionImage>

    /**
     * Under IGNORE, a conflicting key makes the insert return -1 instead of throwing.
     * saveClearBookOptions relies on that value.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertClearBookOptions(clearBookOptions: ClearBookOptions): Long

    @Update
    suspend fun updateOptions(clearBookOptions: ClearBookOptions)

    /** Inserts the options, or updates them when the insert returns -1. */
    suspend fun saveClearBookOptions(clearBookOptions: ClearBookOptions) {
        val id = insertClearBookOptions(clearBookOptions)
        // A result of -1 means a row with this key already exists.
        if (id == -1L) {
            // @Update matches the existing row by primary key and overwrites its columns.
            updateOptions(clearBookOptions)
        }
    }

    @Query("SELECT * FROM Cheque WHERE id = :chequeId")
    suspend fun getChequeById(chequeId: Long): Cheque

    /**
     * Matches the cheque on either its submitted or its processed transaction. If several cheques
     * match, only one row is returned.
     */
    @Query("SELECT * FROM Cheque WHERE submittedTransactionId = :transactionId OR processedTransactionId = :transactionId")
    suspend fun getChequeByTransactionId(transactionId: Long): Cheque?

    @Query("SELECT * FROM AccountTransaction WHERE id = :transactionId")
    suspend fun getAccountTransactionById(transactionId: Long): AccountTransaction?

    @Query("SELECT * FROM Account WHERE id = :id")
    suspend fun getAccount(id: Long): Account

    /**
     * Same query as getAccount.
     */
    @Query("SELECT * FROM Account WHERE id = :id")
    suspend fun findAccount(id: Long): Account

    @Query("UPDATE Account SET name = :name WHERE id = :id")
    suspend fun updateAccount(id: Long, name: String)

    @Update
    suspend fun updateAccountTransaction(accountTransaction: AccountTransaction)

    /**
     * The IN subquery is true only when accountId has the given expense type; otherwise every row
     * is filtered out and IFNULL yields 0. For example, an expense account debited 500 and
     * credited 100 gives 400.
     */
    @Query("SELECT " + DEBIT_MINUS_CREDIT + " FROM AccountTransaction t WHERE :accountId IN " +
            "(SELECT id FROM Account WHERE accountTypeId = :expenseAccountTypeId)")
    /**
     * Since IFNULL turns an empty sum into 0, a non-expense account returns 0 rather than null.
     */
    suspend fun getTotalForAccount(accountId: Long, expenseAccountTypeId: Long): Long?

    @Query("SELECT * FROM Contact WHERE id = :id")
    suspend fun getContact(id: Long): Contact

    @Insert
    suspend fun insertContact(contact: Contact): Long

    /**
     * Every delete helper adds a row here. Duplicates are allowed because getPendingDeleteSyncIds
     * reads them with DISTINCT.
     */
    @Insert
    suspend fun insertDeletedTransaction(deletedTransaction: DeletedTransaction): Long

    /**
     * Counts the account's other transactions, leaving out transactionId. For example, 0 means the
     * excluded transaction is the only one on the account.
     */
    @Query("SELECT COUNT(*) FROM AccountTransaction WHERE (debitAccount = :accountId OR creditAccount = :accountId) AND id != :transactionId")
    suspend fun getCountOfAccountTransactions(accountId: Long, transactionId: Long): Int

    /**
     * Matches either side of the transaction, so money both in and out of the account is listed.
     * The LEFT JOIN keeps transactions that have no contact. A transaction linked to two contacts
     * appears once per link.
     */
    @Query(TRANSACTION_WITH_CONTACT + "WHERE t.debitAccount = :accountId OR t.creditAccount = :accountId" + PAGE)
    suspend fun getTransactionsWithContactForAccount(
        accountId: Long,
        numberOfRows: Int, offset: Int): List<TransactionWithContact>

    /**
     * Same filter and paging as getTransactionsWithContactForAccount.
     */
    @Query(TRANSACTION_WITH_CONTACT + "WHERE t.debitAccount = :accountId OR t.creditAccount = :accountId" + PAGE)
    suspend fun getTransactionsWithContactByType(accountId: Long,
                                                 numberOfRows: Int, offset: Int): List<TransactionWithContact>

    /**
     * Same query again, with the account passed as id.
     */
    @Query(TRANSACTION_WITH_CONTACT + "WHERE t.debitAccount = :id OR t.creditAccount = :id" + PAGE)
    suspend fun getTransactionsWithContact(id: Long, numberOfRows: Int, offset: Int): List<TransactionWithContact>

    /**
     * Filtering on ct.contactId drops the rows that the LEFT JOIN padded with nulls, so only
     * linked transactions remain.
     */
    @Query(TRANSACTION_WITH_CONTACT + "WHERE ct.contactId = :contactId" + PAGE)
    suspend fun getTransactionsWithContactForContact(contactId: Long, numberOfRows: Int, offset: Int): List<TransactionWithContact>

    /**
     * Combines the contact filter with either side of the account.
     */
    @Query(TRANSACTION_WITH_CONTACT + "WHERE ct.contactId = :contactId AND (t.debitAccount = :accountId OR t.creditAccount = :accountId)" + PAGE)
    suspend fun getTransactionsWithContactForAccountAndContact(
        accountId: Long, contactId: Long,
        numberOfRows: Int, offset: Int): List<TransactionWithContact>

    /**
     * No filter, so this lists all transactions page by page, newest first.
     */
    @Query(TRANSACTION_WITH_CONTACT + PAGE)
    suspend fun getRecentTransactionsWithContact(numberOfRows: Int, offset: Int): List<TransactionWithContact>

    /**
     * Single row by ID, with no paging.
     */
    @Query(TRANSACTION_WITH_CONTACT + "WHERE t.id = :transactionId")
    suspend fun getTransactionWithContact(transactionId: Long): TransactionWithContact

    /**
     * Counts transactions on either side of the account.
     */
    @Query("SELECT COUNT(*) FROM AccountTransaction WHERE debitAccount = :accountId OR creditAccount = :accountId")
    suspend fun getCountOfTransactions(accountId: Long): Int

    /**
     * Counts the images stored for one transaction.
     */
    @Query("SELECT COUNT(*) FROM AccountTransactionImage WHERE transactionId = :transactionId")
    suspend fun getCountOfTransactionImages(transactionId: Long): Int

    /**
     * Reads the comment column that updateTransactionNote writes.
     */
    @Query("SELECT comment FROM AccountTransaction WHERE id = :transactionId")
    suspend fun getTransactionNote(transactionId: Long): String

    /**
     * Returns the number of cheques updated, which is 0 for an unknown chequeId. Passing null
     * clears the processed mark.
     */
    @Query("UPDATE Cheque SET processedTransactionId = :transactionId WHERE id = :chequeId")
    suspend fun setChequeProcessed(chequeId: Long, transactionId: Long?): Int

    /**
     * Searches only the debit side, because updateAccount and createAccount put the account in
     * that position. LIMIT 1 returns a single row even if several exist.
     */
    @Query("SELECT * FROM AccountTransaction WHERE debitAccount = :accountId AND type = :transactionType LIMIT 1")
    suspend fun getOpeningBalanceTransaction(
        accountId: Long,
        transactionType: TransactionType = TransactionType.OpeningBalance
    ): AccountTransaction?

    @Query("DELETE FROM AccountTransaction WHERE debitAccount = :accountId AND type = :transactionType")
    suspend fun deleteOpeningBalance(
        accountId: Long = AccountEnum.Investment.id,
        transactionType: TransactionType = TransactionType.OpeningBalance
    )

    /** Renames the account and replaces its opening balance transaction. */
    suspend fun updateAccount(accountId: Long, name: String, openingBalance: Long, balanceDate: Long) {
        // Renames the account first; the name and the balance are written by separate queries.
        updateAccount(accountId, name)
        // Removes every opening-balance row debiting this account, so at most one is left after
        // the insert below.
        deleteOpeningBalance(accountId)
        val transactionType = TransactionType.OpeningBalance
        // Built the same way as in createAccount. Unlike createAccount, an opening balance of 0
        // still inserts a transaction of amount 0.
        val openingBalanceTransaction = AccountTransaction(
            0, accountId, AccountEnum.Investment.id, openingBalance, transactionType,
            comment = transactionType.name, createdDate = balanceDate
        )
        // The new row gets a fresh ID, so any earlier opening-balance ID no longer exists
        // afterwards.
        insertAccountTransaction(openingBalanceTransaction)
    }

    /** Creates an asset account and, for a non-zero amount, its opening balance transaction. */
    suspend fun createAccount(name: String, openingBalance: Long, balanceDate: Long) {
        // Plain insert of an Asset account. Its generated ID feeds the opening balance below.
        val accountId = insertAccount(Account(0, name, AccountTypeEnum.Asset.id))
        // With 0 no transaction is written, so getOpeningBalanceTransaction returns null for this
        // account.
        if (openingBalance != 0L) {
            val transactionType = TransactionType.OpeningBalance
            // The account and the Investment account are the two sides, dated balanceDate, with
            // the type name as the comment.
            val openingBalanceTransaction = AccountTransaction(
                0, accountId, AccountEnum.Investment.id, openingBalance, transactionType,
                comment = transactionType.name, createdDate = balanceDate
            )
            insertAccountTransaction(openingBalanceTransaction)
        }
    }

    /**
     * The default lists Asset accounts. Passing another type ID lists that type instead.
     */
    @Query("SELECT * FROM Account WHERE accountTypeId = :accountTypeId ORDER BY name")
    suspend fun getAssetAccounts(accountTypeId: Long = AccountTypeEnum.Asset.id): List<Account>

    /**
     * The inner join drops expense accounts with no transactions in range. Credits subtract, so an
     * account debited 300 and credited 50 shows 250. BETWEEN includes both bounds.
     */
    @Query("SELECT a.id, a.name, SUM(CASE WHEN t.debitAccount = a.id THEN t.amount ELSE -t.amount END) AS amount " +
            "FROM Account a JOIN AccountTransaction t ON (t.debitAccount = a.id OR t.creditAccount = a.id) " +
            "WHERE a.accountTypeId = :expenseAccountTypeId AND a.id != :purchaseAccountId " +
            "AND t.createdDate BETWEEN :from AND :to GROUP BY a.id ORDER BY a.name")
    /**
     * Purchase is excluded by default; per-vendor purchases are reported by
     * getTotalPurchasePerVendor.
     */
    suspend fun getExpenseForAccountForReport(
        from: Long,
        to: Long,
        expenseAccountTypeId: Long = AccountTypeEnum.Expense.id,
        purchaseAccountId: Long = AccountEnum.Purchase.id
    ): List<ContactWithTotal>

    /**
     * Excludes the Purchase and Salary accounts by their account IDs, even though the parameters
     * are named as type IDs.
     */
    @Query("SELECT * FROM Account WHERE accountTypeId = :expenseAccountTypeId " +
            "AND id NOT IN (:purchaseAccountTypeId, :salaryAccountTypeId) ORDER BY name")
    /**
     * All three defaults come from the enums, so callers normally pass nothing.
     */
    suspend fun getExpenseAccounts(expenseAccountTypeId: Long = AccountTypeEnum.Expense.id,
                                    purchaseAccountTypeId: Long = AccountEnum.Purchase.id,
                                    salaryAccountTypeId: Long = AccountEnum.Salary.id): List<Account>

    /**
     * The inner joins drop vendors with no transaction on the account within the range.
     */
    @Query("SELECT c.id, c.name, " + DEBIT_MINUS_CREDIT + " AS amount FROM Contact c " +
            "JOIN ContactTransaction ct ON ct.contactId = c.id JOIN AccountTransaction t ON t.id = ct.transactionId " +
            "WHERE c.contactTypeId = :contactTypeId AND (t.debitAccount = :accountId OR t.creditAccount = :accountId) " +
            "AND t.createdDate BETWEEN :from AND :to GROUP BY c.id ORDER BY c.name")
    /**
     * The amount is the account's debit minus credit over each vendor's linked transactions.
     */
    suspend fun getTotalPurchasePerVendor(
        accountId: Long,
        from: Long,
        to: Long,
        contactTypeId: Long = ContactTypeEnum.Vendor.id
    ): List<ContactWithTotal>

    /**
     * The date check sits in the join condition, not in WHERE. A contact whose transactions are
     * all after :to therefore still appears, with 0. The amounts are summed without sign.
     */
    @Query("SELECT c.id, c.name, IFNULL(SUM(t.amount), 0) AS amount FROM Contact c " +
            "LEFT JOIN ContactTransaction ct ON ct.contactId = c.id " +
            "LEFT JOIN AccountTransaction t ON t.id = ct.transactionId AND t.createdDate <= :to " +
            "WHERE c.contactTypeId = :contactTypeId GROUP BY c.id ORDER BY c.name")
    /**
     * Includes every contact of the type, ordered by name.
     */
    suspend fun getContactTotals(contactTypeId: Long, to: Long): List<ContactWithTotal>

    /**
     * Transactions that touch neither side of the account add 0 through the ELSE branch.
     */
    @Query("SELECT " + DEBIT_MINUS_CREDIT + " FROM AccountTransaction t WHERE t.createdDate BETWEEN :from AND :to")
    suspend fun getAccountTotal(accountId: Long, from: Long, to: Long): Long

    /**
     * Sums the raw amounts of the contact's linked transactions, whichever way the money moved.
     */
    @Query("SELECT IFNULL(SUM(t.amount), 0) FROM AccountTransaction t JOIN ContactTransaction ct " +
            "ON ct.transactionId = t.id WHERE ct.contactId = :contactId AND t.createdDate BETWEEN :from AND :to")
    suspend fun getContactTotal(contactId: Long, from: Long, to: Long): Long

    /**
     * A transaction between two accounts of the same type matches both join rows. Its +amount and
     * -amount then cancel, so internal transfers add 0.
     */
    @Query("SELECT IFNULL(SUM(CASE WHEN a.id = t.debitAccount THEN t.amount ELSE -t.amount END), 0) " +
            "FROM AccountTransaction t JOIN Account a ON (a.id = t.debitAccount OR a.id = t.creditAccount) " +
            "WHERE a.accountTypeId = :typeId AND t.createdDate BETWEEN :from AND :to")
    suspend fun getTotalByType(typeId: Long, from: Long, to: Long): Long

    /**
     * Balance over the whole history, with no date range.
     */
    @Query("SELECT IFNULL(SUM(CASE WHEN debitAccount = :id THEN amount WHEN creditAccount = :id THEN -amount ELSE 0 END), 0) FROM AccountTransaction")
    suspend fun getAccountBalance(id: Long): Long

    /**
     * Oldest first, in the same order as getTransactionsBetween.
     */
    @Query("SELECT * FROM AccountTransaction WHERE debitAccount = :accountId OR creditAccount = :accountId ORDER BY createdDate")
    suspend fun getTransactionsForAccount(accountId: Long): List<AccountTransaction>

    /**
     * Both bounds are inclusive.
     */
    @Query("SELECT * FROM AccountTransaction WHERE createdDate BETWEEN :from AND :to ORDER BY createdDate")
    suspend fun getTransactionsBetween(from: Long, to: Long): List<AccountTransaction>

    @Query("SELECT id FROM Contact")
    suspend fun getIdOfContacts(): List<Long>

    /**
     * Returns the IDs only, with no ordering.
     */
    @Query("SELECT id FROM Account")
    suspend fun getIdOfAccounts(): List<Long>

    /**
     * Returns the number of rows deleted. This query does not touch transactions that reference
     * the account.
     */
    @Query("DELETE FROM Account WHERE id = :accountId")
    suspend fun deleteAccountById(accountId: Long): Int

    /** Deletes the account and records the given transaction as deleted. */
    suspend fun deleteAccount(accountId: Long, transactionId: Long) {
        // The account is removed before the record is written.
        deleteAccountById(accountId)
        // The record holds transactionId, not accountId. The AccountTransaction row itself is not
        // deleted by this method.
        insertDeletedTransaction(DeletedTransaction(0, transactionId))
    }

    @Query("DELETE FROM Contact WHERE id = :contactId")
    suspend fun deleteContact(contactId: Long)

    /** The contact linked to the transaction, or null when it has none. */
    @Query("SELECT c.* FROM Contact c JOIN ContactTransaction ct ON ct.contactId = c.id WHERE ct.transactionId = :transactionId")
    suspend fun getContactForTransaction(transactionId: Long): Contact?

    /** Every contact of the type with the account's debit minus credit over its transactions (0 for none yet). */
    @Query("SELECT c.id, c.name, " + DEBIT_MINUS_CREDIT + " AS amount FROM Contact c " +
            "LEFT JOIN ContactTransaction ct ON ct.contactId = c.id LEFT JOIN AccountTransaction t ON t.id = ct.transactionId " +
            "WHERE c.contactTypeId = :contactTypeId GROUP BY c.id ORDER BY c.name")
    /**
     * Transactions on other accounts add 0 through the ELSE branch of the shared fragment.
     */
    suspend fun getContactTotalsByType(contactTypeId: Long, accountId: Long): List<ContactWithTotal>

    @Query("SELECT " + DEBIT_MINUS_CREDIT + " FROM AccountTransaction t " +
            "JOIN ContactTransaction ct ON ct.transactionId = t.id WHERE ct.contactId = :contactId")
    /**
     * Considers every transaction linked to the contact; those not touching accountId add 0.
     */
    suspend fun getContactAccountBalance(contactId: Long, accountId: Long): Long

    @Query("SELECT t.* FROM AccountTransaction t JOIN ContactTransaction ct ON ct.transactionId = t.id " +
            "WHERE ct.contactId = :contactId AND (t.debitAccount = :accountId OR t.creditAccount = :accountId) ORDER BY t.createdDate")
    /**
     * Oldest first, limited to transactions on either side of the account.
     */
    suspend fun getContactAccountTransactions(contactId: Long, accountId: Long): List<AccountTransaction>

    /**
     * Rows whose synced flag is 0.
     */
    @Query("SELECT id FROM AccountTransaction WHERE synced = 0")
    suspend fun getPendingSyncIds(): List<Long>

    /**
     * DISTINCT, because each delete helper may record the same ID more than once.
     */
    @Query("SELECT DISTINCT transactionId FROM DeletedTransaction")
    suspend fun getPendingDeleteSyncIds(): List<Long>

    /** Drops the pending-delete record once the server has deleted the transaction. */
    @Query("DELETE FROM DeletedTransaction WHERE transactionId = :transactionId")
    suspend fun deleteDeletedTransaction(transactionId: Long)

    /**
     * Deletes the cheque row only. Any transaction it references stays.
     */
    @Query("DELETE FROM Cheque WHERE id = :chequeId")
    suspend fun deleteCheque(chequeId: Long)

    /**
     * Stores the uploaded URL and sets synced to 1 in one statement.
     */
    @Query("UPDATE AccountTransactionImage SET imageUrl = :imageUrl, synced = 1 WHERE id = :imageId")
    suspend fun markImageSynced(imageId: Long, imageUrl: String)

    @Query("DELETE FROM AccountTransaction WHERE id = :transactionId")
    suspend fun deleteTransactionById(transactionId: Long): Int

    /** Deletes the transaction, records it as deleted and returns the delete count. */
    suspend fun deleteTransaction(transactionId: Long): Int {
        // The count is 0 when no transaction has this ID.
        val count = deleteTransactionById(transactionId)
        // The record is written even when the count is 0, so a sync delete is queued either way.
        insertDeletedTransaction(DeletedTransaction(0, transactionId))
        return count
    }

    /** Books a processed cheque as a transaction for its contact and marks the cheque with it. */
    suspend fun processCheque(chequeId: Long): Long {
        // The non-null return assumes the cheque exists.
        val cheque = getChequeById(chequeId)
        // Cheque and Cash are the two sides, for the cheque's amount. For cheque number 12, the
        // comment reads "Cheque 12 processed".
        val transaction = AccountTransaction(
            0, AccountEnum.Cheque.id, AccountEnum.Cash.id, cheque.amount, TransactionType.ChequeProcessed,
            cheque.number, comment = "Cheque " + cheque.number + " processed"
        )
        // Linking the transaction to the cheque's contact makes it appear in the contact queries.
        val transactionId = insertLinkedAccountTransaction(transaction, cheque.contactId)
        // Storing the ID lets deleteChequeTransaction find the transaction again.
        setChequeProcessed(chequeId, transactionId)
        return transactionId
    }

    /** Deletes the transaction of a processed cheque; returns -1 if the cheque has none, else 0. */
    suspend fun deleteChequeTransaction(chequeId: Long): Long {
        val cheque = getChequeById(chequeId)
        // Returns -1 at once for a cheque that was never processed.
        val processedTransactionId = cheque.processedTransactionId ?: return -1L
        // The transaction is deleted and recorded as deleted, and the cheque is no longer marked
        // processed.
        deleteTransaction(processedTransactionId)
        // Clearing the mark lets processCheque book the cheque again.
        setChequeProcessed(chequeId, null)
        return 0L
    }

    /**
     * Without IFNULL, an empty range gives a SQL NULL, which is why the return type is nullable.
     */
    @Query("SELECT SUM(CASE WHEN a.id = t.debitAccount THEN t.amount ELSE -t.amount END) " +
            "FROM AccountTransaction t JOIN Account a ON (a.id = t.debitAccount OR a.id = t.creditAccount) " +
            "WHERE a.accountTypeId = :expenseAccountTypeId AND a.id != :purchaseAccountId AND t.createdDate BETWEEN :from AND :to")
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
        // Accounts and contacts go in before the transactions that reference them.
        insertAccounts(accounts)
        insertContacts(contacts)
        insertAccountTransactions(transactions)
        // Links come after both contacts and transactions.
        insertContactTransactions(contactTransactions)
        insertCheques(cheques)
        // Each call is a separate REPLACE insert, so existing keys are overwritten.
        insertTransactionImages(images)
    }

}
