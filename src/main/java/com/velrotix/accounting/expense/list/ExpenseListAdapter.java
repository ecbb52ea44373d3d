/*
 * RecyclerView adapter for a list of transactions with contacts. setTransactions fills or extends
 * the backing list and redraws every row. onCreateViewHolder inflates item_expense_layout and
 * onBindViewHolder passes the item at each position to TransactionViewHolder.bind.
 */
package com.velrotix.accounting.expense.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.velrotix.accounting.R;
import com.velrotix.accounting.dto.TransactionWithContact;

import java.util.ArrayList;
import java.util.List;

public final class ExpenseListAdapter extends RecyclerView.Adapter<TransactionViewHolder> {

    /**
     * Backing list for the rows; getItemCount and onBindViewHolder both read it.
     */
    private final List<TransactionWithContact> transactions = new ArrayList<>();
    private final List<TransactionWithContact> snapshot = new ArrayList<>();

    @Override
    public int getItemCount() {
        return transactions.size();

    }

    @Override
    public void onBindViewHolder( TransactionViewHolder holder,  int position) {
        TransactionWithContact transactionWithContact = transactions.get(position);
        holder.bind(transactionWithContact);
    }

    // A currentSize of 0 starts a fresh list instead of appending
    public final void setTransactions( List<TransactionWithContact> data,  int currentSize) {
        if(currentSize == 0){
            transactions.clear();
            snapshot.clear();
        }
        transactions.addAll(data);
        snapshot.addAll(transactions);
        this.notifyDataSetChanged();
    }

    @Override
    public TransactionViewHolder onCreateViewHolder( ViewGroup parent,  int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_expense_layout,
                parent, false);

        return new TransactionViewHolder(view);
    }

    /**
     * Returns the backing list itself, so a caller's changes reach the adapter without any change
     * notification.
     */
    public final List<TransactionWithContact> getTransactions() {
        return this.transactions;
    }

}
