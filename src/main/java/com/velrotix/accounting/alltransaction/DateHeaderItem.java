/*
 * List entry for a date section header that holds its date as a nullable Long and reports
 * TYPE_HEADER.
 */
package com.velrotix.accounting.alltransaction;

public final class DateHeaderItem extends ListItem {
    private Long date;

    @Override
    public int getViewType() {
        return ListItem.TYPE_HEADER;
    }

    public final void setDate(Long date) {
        this.date = date;
    }

    public final Long getDate() {
        return date;
    }
}
