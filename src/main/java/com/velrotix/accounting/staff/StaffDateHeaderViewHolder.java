/*
 * Fills a staff list date header with the month and year from DateFormatter.formatMonthYear,
 * unlike the day format of the sale header.
 */
package com.velrotix.accounting.staff;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velrotix.accounting.R;
import com.velrotix.accounting.util.DateFormatter;

public final class StaffDateHeaderViewHolder extends RecyclerView.ViewHolder {
	private TextView dateText;

	public StaffDateHeaderViewHolder(View view) {
		super(view);
		this.dateText = view.findViewById(R.id.date_header_text);
	}

	public final void bind(Long date) {
		// A null date leaves the recycled view's earlier text in place.
		if (date != null) {
			this.dateText.setText(DateFormatter.formatMonthYear(date));
		}
	}
}
