package com.velrotix.accounting.database;

import com.velrotix.accounting.entity.AccountEnum;
import com.velrotix.accounting.entity.AccountTransaction;
import com.velrotix.accounting.entity.TransactionType;

/**
 * Builds ledger rows for sales, transfers and opening balances and passes each to
 * AccountDao.saveAccountTransaction.
 */
public final class TransactionRecorder {
    private final AccountDao accountingApi;

    public TransactionRecorder(AccountDao accountingDao) {
        this.accountingApi = accountingDao;
    }

    public final Object recordSale(long id, Long amount, long createdDate, long accountId, long counterAccountId, String remark, String comment, e.w.d_2<? super Long> continuation) throws Exception {
        // A null amount is saved as 0. accountId is passed before counterAccountId, so swapping
        // them reverses the two sides of the row.
        return this.accountingApi.saveAccountTransaction(new AccountTransaction(id, accountId, counterAccountId, amount != null ? amount.longValue() : 0, TransactionType.Sale, null, remark, false, comment, createdDate, 0, 1184, null), continuation);
    }

    public final Object recordTransfer(long id, Long amount, long createdDate, long accountId, long counterAccountId, String remark, String comment, e.w.d_2<? super Long> continuation) throws Exception {
        return this.accountingApi.saveAccountTransaction(new AccountTransaction(id, accountId, counterAccountId, amount != null ? amount.longValue() : 0, TransactionType.Transfer, null, remark, false, comment, createdDate, 0, 1184, null), continuation);
    }

    // Applies the default values for the arguments whose bits are set in mask.
    public static Object recordOpeningBalance$default(TransactionRecorder transactionRecorder, long id, Long amount, long createdDate, String remark, String comment, e.w.d_2 continuation, int mask, Object marker) throws Exception {
        // Bit 1 resets id to 0 and bit 4 resets createdDate to 0. amount, remark and comment pass
        // through unchanged whatever the mask holds.
        if ((mask & 1) != 0) {
            id = 0;
        }
        long resolvedId = id;
        if ((mask & 4) != 0) {
            createdDate = 0;
        }
        return transactionRecorder.recordOpeningBalance(resolvedId, amount, createdDate, remark, comment, continuation);
    }

    public final Object recordOpeningBalance(long id, Long amount, long createdDate, String remark, String comment, e.w.d_2<? super Long> continuation) throws Exception {
        // The accounts are fixed here: Cash goes first and Investment second, so callers choose
        // only the amount, date and texts.
        return this.accountingApi.saveAccountTransaction(new AccountTransaction(id, AccountEnum.Cash.getId(), AccountEnum.Investment.getId(), amount != null ? amount.longValue() : 0, TransactionType.OpeningBalance, null, remark, false, comment, createdDate, 0, 1184, null), continuation);
    }
}
