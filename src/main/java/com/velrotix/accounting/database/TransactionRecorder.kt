/*
 * Each method builds one AccountTransaction with a fixed type, passes it to
 * insertAccountTransaction and returns the DAO's result. For opening balances the accounts are
 * fixed too. No contact is linked, and the document id slot is always null.
 */
package com.velrotix.accounting.database

import com.velrotix.accounting.entity.AccountEnum
import com.velrotix.accounting.entity.AccountTransaction
import com.velrotix.accounting.entity.TransactionType

/**
 * Builds ledger rows for sales, transfers and opening balances and passes each to
 * AccountDao.insertAccountTransaction (insert or replace).
 */
class TransactionRecorder(private val accountingDao: AccountDao) {

    suspend fun recordSale(id: Long, amount: Long?, createdDate: Long, accountId: Long, counterAccountId: Long, remark: String?, comment: String?): Long {
        // A null amount is saved as 0. accountId is passed before counterAccountId, so swapping
        // them reverses the two sides of the row.
        return this.accountingDao.insertAccountTransaction(AccountTransaction(id, accountId, counterAccountId, amount ?: 0, TransactionType.Sale, null, remark, false, comment, createdDate))
    }

    suspend fun recordTransfer(id: Long, amount: Long?, createdDate: Long, accountId: Long, counterAccountId: Long, remark: String?, comment: String?): Long {
        // Same as recordSale except for the Transfer type. A null amount likewise becomes 0, and
        // accountId goes before counterAccountId.
        return this.accountingDao.insertAccountTransaction(AccountTransaction(id, accountId, counterAccountId, amount ?: 0, TransactionType.Transfer, null, remark, false, comment, createdDate))
    }

    // id and createdDate default to 0. The amount and the two texts have no defaults.
    suspend fun recordOpeningBalance(id: Long = 0, debitAmountCents: Long?, createdDate: Long = 0, notes: String?, description: String?): Long {
        // The accounts are fixed here: Cash goes first and Investment second, so callers choose
        // only the amount, date and texts.
        return this.accountingDao.insertAccountTransaction(AccountTransaction(id, AccountEnum.Cash.id, AccountEnum.Investment.id, debitAmountCents ?: 0, TransactionType.OpeningBalance, null, notes, false, description, createdDate))
    }
}
