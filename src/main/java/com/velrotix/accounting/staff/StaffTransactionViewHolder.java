/*
 * Binds one staff payment row from a SaleTransactionItem: account name, optional comment, date,
 * amount in whole units, and a colour and icon chosen by which side of the entry is the Salary
 * account. Every field read allows for a null transaction. Tapping the row opens
 * ViewTransactionActivity with the transaction id as a string extra.
 */
package com.velrotix.accounting.staff;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.velrotix.accounting.R;
import com.velrotix.accounting.dto.TransactionWithContact;
import com.velrotix.accounting.entity.AccountEnum;
import com.velrotix.accounting.sale.SaleTransactionItem;
import com.velrotix.accounting.transaction.ViewTransactionActivity;
import com.velrotix.accounting.util.DateFormatter;

public final class StaffTransactionViewHolder extends RecyclerView.ViewHolder {
	private final TextView amountView;
	private final TextView commentView;
	private final TextView creditAccountView;
	private final TextView dateView;
	private final ImageView iconView;

	public StaffTransactionViewHolder(View view) {
		super(view);
		this.dateView = view.findViewById(R.id.date);
		this.commentView = view.findViewById(R.id.comment);
		this.amountView = view.findViewById(R.id.amount);
		this.iconView = view.findViewById(R.id.icon);
		this.creditAccountView = view.findViewById(R.id.credit_account);
	}

	public final void bind(SaleTransactionItem saleTransactionItem) {
		Long createdDate;
		final TransactionWithContact transaction = saleTransactionItem.getTransaction();
		// The debit account name goes into the view with id credit_account.
		this.creditAccountView.setText(transaction != null ? transaction.getDebitAccountName() : null);
		String comment = transaction != null ? transaction.getComment() : null;
		boolean hasComment = true;
		// A comment made only of spaces counts as none, so the row hides it.
		if (comment == null || kotlin.text.StringsKt.isBlank(comment)) {
			hasComment = false;
		}
		if (hasComment) {
			// The else branch uses View.GONE, so a hidden comment takes no space.
			this.commentView.setVisibility(View.VISIBLE);
			this.commentView.setText(String.valueOf(transaction != null ? transaction.getComment() : null));
		} else {
			this.commentView.setVisibility(View.GONE);
		}
		// Salary paid out and salary received get their own colour and icon
		if (transaction != null && transaction.getDebitAccount() == AccountEnum.Salary.getId()) {
			// Salary as the debit account gets the pay colour and salary icon; when neither side
			// is Salary, colour and icon keep their layout or earlier values.
			this.amountView.setTextColor(ContextCompat.getColor(this.itemView.getContext(), R.color.payTextColor));
			this.iconView.setImageResource(R.drawable.ic_noun_salary_2763857);
		} else if (transaction != null && transaction.getCreditAccount() == AccountEnum.Salary.getId()) {
			this.amountView.setTextColor(ContextCompat.getColor(this.itemView.getContext(), R.color.receiveTextColor));
			this.iconView.setImageResource(R.drawable.ic_credit_black_24dp);
		}
		if (transaction != null) {
			createdDate = transaction.getCreatedDate();
		} else {
			createdDate = null;
		}
		this.dateView.setText(DateFormatter.formatDayLong(createdDate));
		// Integer division drops the last two digits, so 12345 shows as 123; with no transaction,
		// String.valueOf prints null.
		this.amountView.setText(String.valueOf(transaction != null ? Long.valueOf(transaction.getAmount() / 100) : null));
		// Each bind sets a new listener, replacing the one from the row's previous item.
		this.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View view) {
				Intent intent = new Intent(itemView.getContext(), ViewTransactionActivity.class);
				// The id is sent as text, so the receiver must read a String extra.
				intent.putExtra("transaction_id",
						String.valueOf(transaction != null ? Long.valueOf(transaction.getId()) : null));
				itemView.getContext().startActivity(intent);
			}
		});
	}
}
