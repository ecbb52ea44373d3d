/*
 * Inflates the share layout and keeps its text view in step with the text LiveData of a
 * ShareViewModel obtained for this fragment. Each value the view model publishes is written
 * straight into the view by a small observer.
 */
package com.velrotix.accounting.ui.share;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.Observer;

import com.velrotix.accounting.R;

public final class ShareFragment extends Fragment {
    private ShareViewModel shareViewModel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.shareViewModel = new ViewModelProvider(this).get(ShareViewModel.class);
        View root = inflater.inflate(R.layout.fragment_share, container, false);
        TextView textView = root.findViewById(R.id.text_share);
        // Tied to the fragment's lifecycle, so updates arrive only while it is started, and the
        // stored value is delivered as soon as it becomes active.
        shareViewModel.getText().observe(this, new ShareFragment.TextObserver(textView));
        return root;
    }

    static final class TextObserver<T> implements Observer<String> {
        final TextView textView;

        TextObserver(TextView textView) {
            this.textView = textView;
        }

        @Override
        public final void onChanged(String it) {
            textView.setText(it);
        }
    }
}
