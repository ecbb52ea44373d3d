/*
 * Shows one customer with their running total in the credit list: the sign of the total picks the
 * label and the color, and tapping the row opens that customer's own credit list.
 */
package com.velrotix.accounting.credit;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.velrotix.accounting.R;
import com.velrotix.accounting.dto.ContactWithTotal;
import com.velrotix.accounting.util.AmountFormatter;

public final class CustomerCreditViewHolder
  extends RecyclerView.ViewHolder
{
  private final TextView amountText;
  private final TextView initialText;
  private final TextView labelText;
  private final TextView nameText;
  
  public CustomerCreditViewHolder(View view)
  {
    super(view);
    nameText = view.findViewById(R.id.vendorName);
    amountText = view.findViewById(R.id.total_amount);
    initialText = view.findViewById(R.id.customer_name_first_char);
    labelText = view.findViewById(R.id.credit_label);
  }
  
  public final void bind(final ContactWithTotal customer)
  {
    nameText.setText(customer.getName());
    // Needs a non-empty name, because charAt(0) throws on an empty string.
    initialText.setText(String.valueOf(customer.getName().charAt(0)));
    long amount = customer.getAmount();
    // Zero counts as money to receive. Long division by 100 drops the remainder toward zero, so
    // 12345 shows as 123, and -250 becomes -2 and is shown as 2 after negation.
    if (amount >= 0L)
    {
      labelText.setText("You will get");
      amountText.setText(AmountFormatter.format(amount / 100));
      amountText.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.receiveTextColor));
    }
    else
    {
      labelText.setText("You have to pay");
      amountText.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.payTextColor));
      amountText.setText(AmountFormatter.format(-1 * (amount / 100)));
    }
    itemView.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public final void onClick(View view)
      {
        Intent intent = new Intent(itemView.getContext(), CustomerCreditListActivity.class);
        intent.putExtra("customer_name", customer.getName());
        // Both extras are strings; the numeric id is converted with String.valueOf.
        intent.putExtra("customer_id", String.valueOf(customer.getId()));
        itemView.getContext().startActivity(intent);
      }
    });
  }
}
