/*
 * Shows vendor purchase transactions in a RecyclerView, with one VendorPurchaseViewHolder per item
 * inflated from item_purchase_layout. Pages arrive through addItems: page 0 replaces the list, any
 * later page is appended, and then every row is redrawn.
 */
package com.velrotix.accounting.purchase.vendorpurchase;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.velrotix.accounting.R;
import com.velrotix.accounting.dto.TransactionWithContact;

import java.util.ArrayList;
import java.util.List;

public final class PurchaseListAdapter extends RecyclerView.Adapter<VendorPurchaseViewHolder> {
	private final List<TransactionWithContact> items = new ArrayList<>();

	@Override
	public int getItemCount() {
		return items.size();
	}

	@Override
	public void onBindViewHolder(VendorPurchaseViewHolder holder, int position) {
		holder.bind(items.get(position));
	}

	/** Replaces the items when {@code page} is 0, otherwise appends them. */
	public final void addItems(List<TransactionWithContact> data, int page) {
		if (page == 0) {
			items.clear();
		}
		// With ten items on page 0 and ten on page 1 the count is 20; passing the same page twice
		// appends its items twice.
		items.addAll(data);
		notifyDataSetChanged();
	}

	@Override
	public VendorPurchaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_purchase_layout, parent, false);
		return new VendorPurchaseViewHolder(view);
	}

	/**
	 * Returns the live backing list, not a copy, and changes made through it do not notify the
	 * RecyclerView.
	 */
	public final List<TransactionWithContact> getItems() {
		return items;
	}
}
