/*
 * Fills one cheque row with the contact name, cheque number, amount, formatted due date and a
 * status image, then makes the row open ChequeViewActivity for that cheque. The constructor looks
 * up all five views once. Each bind call sets every view and the click listener again, so a
 * recycled holder keeps no value from its previous cheque.
 */
package com.velrotix.accounting.cheque;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.velrotix.accounting.R;
import com.velrotix.accounting.dto.ChequeWithContact;
import com.velrotix.accounting.util.DateFormatter;

public final class ChequeViewHolder extends RecyclerView.ViewHolder {

    private final TextView vendorName;
    private final TextView chequeNumber;
    private final TextView dueDate;
    private final TextView amountText;
    private final ImageView statusImage;

    public ChequeViewHolder(View itemView) {
        super(itemView);
        vendorName = itemView.findViewById(R.id.vendor_name);
        chequeNumber = itemView.findViewById(R.id.cheque_number);
        dueDate = itemView.findViewById(R.id.due_date);
        amountText = itemView.findViewById(R.id.cheque_amount);
        statusImage = itemView.findViewById(R.id.cheque_status_image);
    }

    public final void bind(ChequeWithContact cheque) {
        vendorName.setText(cheque.getContactName().toString());
        chequeNumber.setText(cheque.getChequeNumber());
        // The stored amount is divided by 100 before display. With an integral amount, for
        // example, 12345 shows as 123 and the remainder is dropped.
        amountText.setText(String.valueOf(cheque.getAmount() / 100));
        dueDate.setText(DateFormatter.formatDayLong(cheque.getDueDate()));
        // A non-null processed transaction id shows the ok drawable. Otherwise a plain white
        // background replaces any icon left from an earlier bind.
        if (cheque.getProcessedTransactionId() != null) {
            statusImage.setBackground(ContextCompat.getDrawable(itemView.getContext(), R.drawable.ic_icons8_ok));
        } else {
            statusImage.setBackground(ContextCompat.getDrawable(itemView.getContext(), R.color.colorWhite));
        }
        // The listener captures the cheque from this bind, so each rebind replaces it and a click
        // opens the id bound last. The id is passed as the cheque_id extra.
        itemView.setOnClickListener(view -> {
            Intent intent = new Intent(itemView.getContext(), ChequeViewActivity.class);
            intent.putExtra("cheque_id", cheque.getId());
            itemView.getContext().startActivity(intent);
        });
    }
}
