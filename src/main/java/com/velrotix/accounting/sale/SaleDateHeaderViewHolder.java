/*
 * Fills a sale list date header with the day formatted by DateFormatter.formatDayLong.
 */
package com.velrotix.accounting.sale;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velrotix.accounting.R;
import com.velrotix.accounting.util.DateFormatter;

public final class SaleDateHeaderViewHolder extends RecyclerView.ViewHolder {
	private TextView dateText;

	public SaleDateHeaderViewHolder(View view) {
		super(view);
		this.dateText = view.findViewById(R.id.date_header_text);
	}

	public final void bind(Long date) {
		// A null date leaves whatever text the reused view already shows.
		if (date != null) {
			this.dateText.setText(DateFormatter.formatDayLong(date));
		}
	}
}
