/*
 * Backs a RecyclerView of one cash account's transactions. Each row is inflated from the expense
 * item layout and bound with its transaction plus the account id, which is fixed for the adapter's
 * life. Pages arrive through addTransactions, which either starts a fresh list or appends to the
 * current one.
 */
package com.velrotix.accounting.cashaccount;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.velrotix.accounting.R;
import com.velrotix.accounting.dto.TransactionWithContact;

import java.util.ArrayList;
import java.util.List;

public final class CashAccountTransactionsAdapter extends RecyclerView.Adapter<TransactionViewHolder> {

    private final long cashAccountId;
    private final List<TransactionWithContact> transactions;
    private final List<TransactionWithContact> transactionsSnapshot;

    public CashAccountTransactionsAdapter(long cashAccountId) {
        this.cashAccountId = cashAccountId;
        transactions = new ArrayList<>();
        transactionsSnapshot = new ArrayList<>();
    }

    @Override
    public TransactionViewHolder onCreateViewHolder(ViewGroup parent,
                                                    int viewType) {


        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_expense_layout, parent, false);


        return new TransactionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TransactionViewHolder holder, int position) {
        holder.bind(transactions.get(position), cashAccountId);
    }

    @Override
    public int getItemCount() {
        return transactions.size();
    }

    public final void addTransactions(List<TransactionWithContact> data, int offset) {
        // Offset 0 marks a first page, so both lists are emptied before appending. For example,
        // offset 0 with 20 rows leaves 20, and a later offset 20 with 20 rows leaves 40. Any other
        // offset only appends, and its value is not checked against the list size.
        if (offset == 0) {
            transactions.clear();
            transactionsSnapshot.clear();
        }
        transactions.addAll(data);
        transactionsSnapshot.addAll(data);
        // A full refresh rebinds every row, including those of earlier pages, on each call.
        notifyDataSetChanged();
    }
}
