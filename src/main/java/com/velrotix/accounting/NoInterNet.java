/*
 * Shows a no-connection screen whose retry button relaunches StartActivity in a fresh task, so the
 * startup routing runs again.
 */
package com.velrotix.accounting;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

public final class NoInterNet extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_inter_net);
        Button retryBtn = findViewById(R.id.retry_btn);
        retryBtn.setOnClickListener(view -> {
            // Replaces this activity's own intent and then starts it. The flags make StartActivity
            // the root of a cleared task, which removes this screen.
            setIntent(new Intent(NoInterNet.this, StartActivity.class));
            getIntent().setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(getIntent());
        });

    }
}
