/*
 * Holds the progress bar of a loading row. The bar is looked up once in the constructor and
 * returned through getProgressBar, where callers can change it.
 */
package com.velrotix.accounting.alltransaction;

import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.velrotix.accounting.R;

public final class ProgressViewHolder extends RecyclerView.ViewHolder {
    private ProgressBar progressBar;

    public ProgressViewHolder(View v) {
        super(v);
        progressBar = v.findViewById(R.id.progressBar1);
    }

    public final ProgressBar getProgressBar() {
        return progressBar;
    }
}
