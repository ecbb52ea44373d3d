/*
 * List entry for a filter row that holds a transaction type and a java.util.Date, both null until
 * set, and reports TYPE_FILTER. Unlike DateHeaderItem, it keeps the date as a Date object rather
 * than a Long.
 */
package com.velrotix.accounting.alltransaction;

import com.velrotix.accounting.entity.TransactionType;

import java.util.Date;

public final class TransactionFilterItem extends ListItem {

    private TransactionType type;
    private Date date;

    @Override
    public int getViewType() {
        return ListItem.TYPE_FILTER;
    }

    public final void setType(TransactionType type) {
        this.type = type;
    }

    public final void setDate(Date date) {
        this.date = date;
    }

    public final Date getDate() {
        return date;
    }

    public final TransactionType getType() {
        return type;
    }
}
