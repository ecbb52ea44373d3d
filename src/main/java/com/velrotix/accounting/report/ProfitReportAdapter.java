package com.velrotix.accounting.report;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.velrotix.accounting.R;
import com.velrotix.accounting.dto.ContactWithTotal;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists contacts with totals for the profit report. An offset of 0 in addContacts resets the list.
 */
public final class ProfitReportAdapter extends RecyclerView.Adapter<ProfitReportViewHolder> {
	private final List<ContactWithTotal> contacts = new ArrayList<>();

	@Override
	public int getItemCount() {
		return contacts.size();
	}

	@Override
	public void onBindViewHolder(ProfitReportViewHolder holder, int position) {
		holder.bind(contacts.get(position));
	}

	/** Replaces the contacts when {@code offset} is 0, otherwise appends them. */
	public final void addContacts(List<ContactWithTotal> data, int offset) {
		if (offset == 0) {
			contacts.clear();
		}
		contacts.addAll(data);
		// Redraws every row, whether the list was replaced or extended.
		notifyDataSetChanged();
	}

	/** Redraws every row. */
	public final void refresh() {
		notifyDataSetChanged();
	}

	@Override
	public ProfitReportViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// attachToRoot is false because RecyclerView attaches the row itself.
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_profit_report_layout, parent, false);
		return new ProfitReportViewHolder(view);
	}
}
