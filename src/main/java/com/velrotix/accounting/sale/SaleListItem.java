package com.velrotix.accounting.sale;

/**
 * Base for rows of the sale list. The view type picks the holder.
 */
public abstract class SaleListItem {
	/** 0 for date headers, 1 for transactions. */
	public abstract int getViewType();
}
