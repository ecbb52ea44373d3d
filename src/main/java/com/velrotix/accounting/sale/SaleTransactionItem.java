/*
 * Transaction entry of the sale list with view type 1, wrapping one TransactionWithContact that
 * stays null until setTransaction; StaffTransactionViewHolder reads it through getTransaction.
 */
package com.velrotix.accounting.sale;

import com.velrotix.accounting.dto.TransactionWithContact;

public final class SaleTransactionItem extends SaleListItem {
	private TransactionWithContact transaction;

	@Override
	public int getViewType() {
		return 1;
	}

	public final void setTransaction(TransactionWithContact transactionWithContact) {
		this.transaction = transactionWithContact;
	}

	public final TransactionWithContact getTransaction() {
		return this.transaction;
	}
}
