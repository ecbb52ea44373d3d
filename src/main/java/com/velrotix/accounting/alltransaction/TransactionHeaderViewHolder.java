/*
 * Holds one header row of the transaction list. The constructor looks up the two text views once,
 * and bind fills them again each time the row is reused for new data.
 */
package com.velrotix.accounting.alltransaction;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velrotix.accounting.R;
import com.velrotix.accounting.util.AmountFormatter;

public final class TransactionHeaderViewHolder extends RecyclerView.ViewHolder {
    private TextView headerText;
    private TextView amountText;

    public TransactionHeaderViewHolder(View v) {
        super(v);
        headerText = v.findViewById(R.id.transaction_header_text);
        amountText = v.findViewById(R.id.transaction_amount);
    }

    /**
     * The amount is divided by 100 with integer division, so 12345 shows as 123.
     */
    public final void bind(String header, long amount) {
        headerText.setText(header);
        // Integer division truncates toward zero, so a negative amount such as -12345 shows as
        // -123, not -124.
        amountText.setText(AmountFormatter.format(amount / 100));
    }
}
