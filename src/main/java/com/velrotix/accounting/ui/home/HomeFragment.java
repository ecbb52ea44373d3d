/*
 * Shows one text view whose content follows the text LiveData of a view model scoped to this
 * fragment. onCreateView inflates the layout, finds the view and attaches an observer that copies
 * each new value into it.
 */
package com.velrotix.accounting.ui.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.Observer;

import com.velrotix.accounting.R;

public final class HomeFragment extends Fragment {
    private HomeViewModel homeViewModel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.homeViewModel = new ViewModelProvider(this).get(HomeViewModel.class);
        View root = inflater.inflate(R.layout.fragment_home, container, false);
        TextView textView = root.findViewById(R.id.text_home);
        // The observer is bound to the fragment's lifecycle. It gets the current value once the
        // fragment starts and is removed when the fragment is destroyed.
        homeViewModel.getText().observe(this, new HomeFragment.TextObserver(textView));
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
