package com.velrotix.accounting.credit;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.velrotix.accounting.R;
import com.velrotix.accounting.dto.ContactWithTotal;
import com.velrotix.accounting.util.AmountFormatter;

/**
 * Shows one customer's running total. The sign of the total picks the label and the colour.
 */
public final class CustomerCreditViewHolder
  extends RecyclerView.ViewHolder
{
  private final TextView amountText;
  private final TextView initialText;
  private final TextView labelText;
  private final TextView nameText;
  
  public CustomerCreditViewHolder(View paramView)
  {
    super(paramView);
    nameText = (TextView)paramView.findViewById(R.id.vendorName);
    amountText = (TextView)paramView.findViewById(R.id.total_amount);
    initialText = (TextView)paramView.findViewById(R.id.customer_name_first_char);
    labelText = (TextView)paramView.findViewById(R.id.credit_label);
  }
  
  public final void bind(final ContactWithTotal paramContactWithTotal)
  {
    nameText.setText(paramContactWithTotal.getName());
    // Names must be non-empty, because charAt(0) throws on an empty name.
    initialText.setText(String.valueOf(paramContactWithTotal.getName().charAt(0)));
    long l = paramContactWithTotal.getAmount();
    // A zero total counts as money to receive.
    if (l >= 0L)
    {
      labelText.setText("You will get");
      amountText.setText(AmountFormatter.format(paramContactWithTotal.getAmount() / 100));
      amountText.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.receiveTextColor));
    }
    else
    {
      labelText.setText("You have to pay");
      amountText.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.payTextColor));
      // Division runs before the sign flip and truncates toward zero: -12345 gives -123, which
      // shows as 123.
      amountText.setText(AmountFormatter.format(-1 * (paramContactWithTotal.getAmount() / 100)));
    }
    itemView.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public final void onClick(View paramView)
      {
        Context localContext = itemView.getContext();
        Intent localIntent = new Intent(localContext, CustomerCreditListActivity.class);
        localIntent.putExtra("customer_name", paramContactWithTotal.getName());
        // The customer id is sent as a String, together with the name for the next screen.
        localIntent.putExtra("customer_id", String.valueOf(paramContactWithTotal.getId()));
        itemView.getContext().startActivity(localIntent);
      }
    });
  }
}
