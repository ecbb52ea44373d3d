/*
 * Shows one transaction in the credit list, styled by which side of the entry uses the receivable
 * account, and opens the transaction's detail screen when the row is tapped. The view references
 * are looked up once in the constructor and reused by bind each time a recycled row is shown.
 */
package com.velrotix.accounting.credit;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.velrotix.accounting.R;
import com.velrotix.accounting.dto.TransactionWithContact;
import com.velrotix.accounting.entity.AccountEnum;
import com.velrotix.accounting.transaction.ViewTransactionActivity;
import com.velrotix.accounting.util.AmountFormatter;
import com.velrotix.accounting.util.DateFormatter;

public final class CreditTransactionViewHolder
  extends RecyclerView.ViewHolder
{
  private final TextView accountText;
  private final TextView amountText;
  private final TextView dateText;
  private final ImageView iconView;
  private final TextView statusText;
  
  public CreditTransactionViewHolder(View view)
  {
    super(view);
    dateText = view.findViewById(R.id.date);
    accountText = view.findViewById(R.id.credit_account);
    statusText = view.findViewById(R.id.status);
    amountText = view.findViewById(R.id.amount);
    iconView = view.findViewById(R.id.icon);
  }
  
  public final void bind(final TransactionWithContact transaction)
  {
    // The debit side is checked first, so an entry with the receivable account on both sides is
    // shown as credit given to the customer; money given uses the pay color, money received the
    // receive color.
    if (transaction.getDebitAccount() == AccountEnum.Receivable.getId())
    {
      accountText.setText(transaction.getDebitAccountName());
      statusText.setText("Credit to customer");
      amountText.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.payTextColor));
      iconView.setImageResource(R.drawable.ic_noun_give_367118);
    }
    else if (transaction.getCreditAccount() == AccountEnum.Receivable.getId())
    {
      accountText.setText(transaction.getCreditAccountName());
      statusText.setText("Received from customer");
      amountText.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.receiveTextColor));
      iconView.setImageResource(R.drawable.ic_noun_done_1276366);
    }
    dateText.setText(DateFormatter.formatDayLong(transaction.getCreatedDate()));
    // The amount from the transaction is divided by 100 before it is formatted.
    amountText.setText(AmountFormatter.format(transaction.getAmount() / 100));
    // A new listener is set on each bind and captures this transaction, so a recycled row opens
    // the entry it currently shows; the id travels as a string extra.
    itemView.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public final void onClick(View view)
      {
        Intent intent = new Intent(itemView.getContext(), ViewTransactionActivity.class);
        intent.putExtra("transaction_id", String.valueOf(transaction.getId()));
        itemView.getContext().startActivity(intent);
      }
    });
  }
}
