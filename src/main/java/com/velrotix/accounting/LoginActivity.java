/*
 * Hosts the login flow. On first creation it inflates the login layout, creates the analytics
 * helper and adds the mobile-number entry fragment into the placeholder container. The helper must
 * be created before showFragment runs, because showFragment logs an app-open event through it.
 */
package com.velrotix.accounting;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.velrotix.accounting.login.EnterMobileFragment;
import com.velrotix.accounting.util.AnalyticsLogger;

public final class LoginActivity extends AppCompatActivity {

    private final String TAG = LoginActivity.class.getSimpleName();

    private AnalyticsLogger trackingHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        trackingHelper = new AnalyticsLogger(this);
        // A recreated screen gets its shown fragment back from the saved state.
        if (savedInstanceState == null) {
            showFragment(new EnterMobileFragment());
        }
    }

    /**
     * Uses add rather than replace, so a second call would stack another fragment in the same
     * container. App-open is logged only here, so a recreated screen logs nothing.
     */
    private void showFragment(Fragment fragment) {
        trackingHelper.logAppOpen();
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(R.id.fragment_place_holder, fragment);
        transaction.commit();
    }
}
