/*
 * Holds the text view of a date header row and fills it from a Long date, formatted through
 * DateFormatter.formatDayLong.
 */
package com.velrotix.accounting.alltransaction;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velrotix.accounting.R;
import com.velrotix.accounting.util.DateFormatter;

public final class DateHeaderViewHolder extends RecyclerView.ViewHolder {
    private TextView headerText;

    public DateHeaderViewHolder(View v) {
        super(v);
        // The lookup runs once for each holder, so repeated bind calls on recycled rows need no
        // new search of the view tree.
        headerText = v.findViewById(R.id.date_header_text);
    }

    /**
     * A null date clears the text, so a recycled holder shows no earlier value.
     */
    public final void bind(Long date) {
        if (date != null) {
            headerText.setText(DateFormatter.formatDayLong(date));
        } else {
            headerText.setText(null);
        }
    }
}
