/*
 * Feeds a RecyclerView with credit transactions held in one list that the adapter owns; callers
 * page data in through updateTransactions, and each row is inflated from the credit item layout
 * and filled by CreditTransactionViewHolder.bind.
 */
package com.velrotix.accounting.credit;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.velrotix.accounting.R;
import com.velrotix.accounting.dto.TransactionWithContact;

import java.util.ArrayList;
import java.util.List;

public final class CreditListAdapter
  extends RecyclerView.Adapter<CreditTransactionViewHolder>
{
  /**
   * Backing list for every row; its size is the item count, so changes made to it without a notify
   * call leave the shown rows out of step, including changes made through getTransactions.
   */
  private final List<TransactionWithContact> transactions = new ArrayList<>();
  
  @Override
  public int getItemCount()
  {
    return transactions.size();
  }
  
  @Override
  public void onBindViewHolder(CreditTransactionViewHolder holder, int position)
  {
    holder.bind(getTransactions().get(position));
  }
  
  // With page 0 the shown list is replaced, otherwise the data is appended.
  public final void updateTransactions(List<TransactionWithContact> data, int page)
  {
    if (page == 0) {
      transactions.clear();
    }
    transactions.addAll(data);
    // Signals a full refresh, so every visible row is rebound after either a replace or an append.
    notifyDataSetChanged();
  }
  
  @Override
  public CreditTransactionViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
  {
    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_credit_list_layout, parent, false);
    return new CreditTransactionViewHolder(view);
  }
  
  public final List<TransactionWithContact> getTransactions()
  {
    return transactions;
  }
}
