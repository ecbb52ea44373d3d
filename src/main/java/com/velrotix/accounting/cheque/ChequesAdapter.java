/*
 * Backs a RecyclerView of cheques. It inflates the cheque item layout for each row and hands each
 * ChequeWithContact to ChequeViewHolder.bind. Data arrives in pages through addCheques, which
 * keeps two lists filled in step.
 */
package com.velrotix.accounting.cheque;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.velrotix.accounting.R;
import com.velrotix.accounting.dto.ChequeWithContact;

import java.util.ArrayList;
import java.util.List;

public final class ChequesAdapter extends RecyclerView.Adapter<ChequeViewHolder> {

    private final List<ChequeWithContact> cheques = new ArrayList<>();
    private final List<ChequeWithContact> chequesSnapshot = new ArrayList<>();

    @Override
    public ChequeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cheque_layout, parent, false);
        return new ChequeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ChequeViewHolder holder, int position) {
        holder.bind(cheques.get(position));
    }

    @Override
    public int getItemCount() {
        return cheques.size();
    }

    // Offset defaults to 0, which replaces the current list.
    public final void addCheques(List<ChequeWithContact> data) {
        addCheques(data, 0);
    }

    public final void addCheques(List<ChequeWithContact> data, int offset) {
        // Offset 0 empties both lists before appending, so a refresh shows only the new data. Any
        // other offset appends: for example, 10 cheques followed by offset 10 with 5 more gives 15
        // rows.
        if (offset == 0) {
            cheques.clear();
            chequesSnapshot.clear();
        }
        cheques.addAll(data);
        chequesSnapshot.addAll(data);
        // Signals a full change, so every visible row is rebound after each page.
        notifyDataSetChanged();
    }

}
