/*
 * Binds one contact row of the profit report, showing the name as stored and its amount divided by
 * 100 and passed through AmountFormatter.
 */
package com.velrotix.accounting.report;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velrotix.accounting.R;
import com.velrotix.accounting.dto.ContactWithTotal;
import com.velrotix.accounting.util.AmountFormatter;

public final class ProfitReportViewHolder extends RecyclerView.ViewHolder {
	private final TextView amountView;
	private final TextView nameView;

	public ProfitReportViewHolder(View view) {
		super(view);
		nameView = view.findViewById(R.id.name);
		amountView = view.findViewById(R.id.amount);
	}

	public final void bind(ContactWithTotal contactWithTotal) {
		nameView.setText(contactWithTotal.getName());
		// For an amount of 12345 the formatter receives 12345 / 100, which is 123 when the amount
		// is an integer type.
		amountView.setText(AmountFormatter.format(contactWithTotal.getAmount() / 100));
	}
}
