/*
 * Holds a progress bar row; it binds no data and only exposes the bar found by id progressBar1.
 */
package com.velrotix.accounting.sale;

import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.velrotix.accounting.R;

public final class SaleProgressViewHolder extends RecyclerView.ViewHolder {
	private ProgressBar progressBar;

	public SaleProgressViewHolder(View view) {
		super(view);
		this.progressBar = view.findViewById(R.id.progressBar1);
	}

	public final ProgressBar getProgressBar() {
		return this.progressBar;
	}
}
