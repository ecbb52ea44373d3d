/*
 * List entry wrapping one TransactionWithContact and reporting TYPE_TRANSACTION. The wrapped
 * transaction stays null until setTransaction is called.
 */
package com.velrotix.accounting.alltransaction;

import com.velrotix.accounting.dto.TransactionWithContact;

public final class TransactionItem extends ListItem {
    private TransactionWithContact transaction;

    @Override
    public int getViewType() {
        return ListItem.TYPE_TRANSACTION;
    }

    public final void setTransaction(TransactionWithContact transaction) {
        this.transaction = transaction;
    }

    public final TransactionWithContact getTransaction() {
        return transaction;
    }
}
