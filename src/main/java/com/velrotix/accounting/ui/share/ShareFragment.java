package com.velrotix.accounting.ui.share;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.Observer;

import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

/**
 * Shows the text from ShareViewModel in a single TextView.
 */
public final class ShareFragment extends Fragment {
    private ShareViewModel shareViewModel;
    private HashMap viewCache;

    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs after the superclass call. A null viewCache is skipped.
        clearViewCache();
    }

    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(inflater, "inflater");
        ViewModel viewModel = new ViewModelProvider(this).get(ShareViewModel.class);
        Intrinsics.checkExpressionValueIsNotNull((Object)viewModel, "ViewModelProviders.of(th\u2026areViewModel::class.java)");
        this.shareViewModel = (ShareViewModel)viewModel;
        // false leaves root unattached to container, which only supplies layout parameters. The
        // returned root is what gets shown.
        View root = inflater.inflate(com.velrotix.accounting.R.layout.fragment_share, container, false);
        View view = root.findViewById(com.velrotix.accounting.R.id.text_share);
        Intrinsics.checkExpressionValueIsNotNull((Object)view, "root.findViewById(R.id.text_share)");
        TextView textView = (TextView) view;
        ShareViewModel shareViewModel = this.shareViewModel;
        // The field was assigned just above, so this branch is not expected to run. If it does,
        // throw null raises a NullPointerException.
        if (shareViewModel == null) {
            Intrinsics.throwUninitializedPropertyAccessException("shareViewModel");
            throw null;
        }
        // The fragment is passed as owner. Each emitted string is written into textView.
        shareViewModel.getText().observe(this, new ShareFragment.TextObserver(textView));
        return root;
    }

    public void clearViewCache() {
        HashMap cache = this.viewCache;
        if (cache != null) {
            cache.clear();
        }
    }

    /**
     * Copies each received string into the bound TextView. The type parameter T is not used.
     */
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
