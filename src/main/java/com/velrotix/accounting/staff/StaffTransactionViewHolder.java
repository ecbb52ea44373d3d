package com.velrotix.accounting.staff;

import android.content.Context;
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

/**
 * A row for one staff transaction. Every field tolerates a null transaction on the item.
 */
public final class StaffTransactionViewHolder extends RecyclerView.ViewHolder {
	private final TextView amountView;
	private final TextView commentView;
	private final TextView creditAccountView;
	private final TextView dateView;
	private final ImageView iconView;

	public StaffTransactionViewHolder(View view) {
		super(view);
		View date = view.findViewById(R.id.date);
		this.dateView = (TextView) date;
		View comment = view.findViewById(R.id.comment);
		this.commentView = (TextView) comment;
		View amount = view.findViewById(R.id.amount);
		this.amountView = (TextView) amount;
		View icon = view.findViewById(R.id.icon);
		this.iconView = (ImageView) icon;
		View creditAccount = view.findViewById(R.id.credit_account);
		this.creditAccountView = (TextView) creditAccount;
	}

	public final void bind(SaleTransactionItem saleTransactionItem) {
		Long createdDate;
		TextView creditAccount = this.creditAccountView;
		TransactionWithContact accountSource = saleTransactionItem.getTransaction();
		creditAccount.setText(accountSource != null ? accountSource.getDebitAccountName() : null);
		final TransactionWithContact transaction = saleTransactionItem.getTransaction();
		String comment = transaction != null ? transaction.getComment() : null;
		boolean hasComment = true;
		// The comment view is hidden when the comment is null or when the call below returns true.
		if (comment == null || kotlin.text.StringsKt.isBlank((CharSequence) comment)) {
			hasComment = false;
		}
		if (hasComment) {
			// 0 is View.VISIBLE. The 8 in the else branch is View.GONE, so a hidden comment takes
			// no space.
			this.commentView.setVisibility(0);
			this.commentView.setText(String.valueOf(transaction != null ? transaction.getComment() : null));
		} else {
			this.commentView.setVisibility(8);
		}
		// Salary paid out and salary received get their own colour and icon
		if (transaction != null && transaction.getDebitAccount() == AccountEnum.Salary.getId()) {
			TextView amount = this.amountView;
			View view = this.itemView;
			amount.setTextColor(ContextCompat.getColor(view.getContext(), R.color.payTextColor));
			this.iconView.setImageResource(R.drawable.ic_noun_salary_2763857);
		} else if (transaction != null && transaction.getCreditAccount() == AccountEnum.Salary.getId()) {
			TextView amount = this.amountView;
			View view = this.itemView;
			amount.setTextColor(ContextCompat.getColor(view.getContext(), R.color.receiveTextColor));
			this.iconView.setImageResource(R.drawable.ic_credit_black_24dp);
		}
		TextView date = this.dateView;
		if (transaction != null) {
			createdDate = Long.valueOf(transaction.getCreatedDate());
		} else {
			createdDate = null;
		}
		date.setText(DateFormatter.formatDayLong(createdDate));
		TextView amount = this.amountView;
		// Amounts are in hundredths and divided as a long: 12345 shows as 123. A null transaction
		// shows the text "null".
		amount.setText(String.valueOf(transaction != null ? Long.valueOf(transaction.getAmount() / ((long) 100)) : null));
		// The listener captures this bind's transaction and replaces any listener from an earlier
		// bind.
		this.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View view) {
				Context context = itemView.getContext();
				Intent intent = new Intent(context, ViewTransactionActivity.class);
				intent.putExtra("transaction_id",
						String.valueOf(transaction != null ? Long.valueOf(transaction.getId()) : null));
				itemView.getContext().startActivity(intent);
			}
		});
	}
}
