/*
 * Routes the app at launch without showing any layout. If the token preferences file holds the key
 * named by the jwt_token string resource, it opens NavigationDrawer; otherwise it opens
 * LoginActivity.
 */
package com.velrotix.accounting;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public final class StartActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences sharedPref = getSharedPreferences(
            getApplicationContext().getString(R.string.token_shared_pref_name), Context.MODE_PRIVATE);
        Intent intentAction;
        // Only the presence of the key is checked, and the stored value is never read.
        if (sharedPref.contains(getString(R.string.jwt_token)))
            intentAction = new Intent(this, NavigationDrawer.class);
        else
            intentAction = new Intent(this, LoginActivity.class);

        // Clearing the task also removes this activity, so Back from the destination does not
        // return here.
        intentAction.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intentAction);

    }
}
