/*
 * Date header entry of the sale list with view type 0; its date stays null until setDate is
 * called.
 */
package com.velrotix.accounting.sale;

public final class SaleDateItem extends SaleListItem {
	private Long date;

	@Override
	public int getViewType() {
		return 0;
	}

	public final void setDate(Long date) {
		this.date = date;
	}

	public final Long getDate() {
		return this.date;
	}
}
