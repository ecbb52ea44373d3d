/*
 * Binds a staff contact row showing its name; a tap opens StaffPaymentListActivity for that
 * contact.
 */
package com.velrotix.accounting.staff;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velrotix.accounting.R;
import com.velrotix.accounting.dto.ContactWithTotal;

public final class StaffVendorViewHolder extends RecyclerView.ViewHolder {
	private final TextView vendorNameView;

	public StaffVendorViewHolder(View view) {
		super(view);
		this.vendorNameView = view.findViewById(R.id.vendorName);
	}

	public final void bind(final ContactWithTotal contactWithTotal) {
		this.vendorNameView.setText(contactWithTotal.getName());
		// The listener captures this call's contact, and each bind replaces it, so a reused row
		// opens the contact it currently shows.
		this.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View view) {
				Intent intent = new Intent(itemView.getContext(), StaffPaymentListActivity.class);
				intent.putExtra("staff_name", contactWithTotal.getName());
				// The id is passed as a String under the key staff_id, next to staff_name.
				intent.putExtra("staff_id", String.valueOf(contactWithTotal.getId()));
				itemView.getContext().startActivity(intent);
			}
		});
	}
}
