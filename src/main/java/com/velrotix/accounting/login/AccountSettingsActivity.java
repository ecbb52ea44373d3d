/*
 * Screen for store account details. onCreate reads the store name from a private SharedPreferences
 * file named by a string resource. It shows that name, or a red "Add Store Name" prompt when the
 * name is blank, and turns on full-screen mode and the action bar's up arrow. Tapping the edit
 * icon opens AddShopDetailsActivity with the loaded name as an extra. A return from another
 * activity and the end of onCreate both call refreshDetails.
 */
package com.velrotix.accounting.login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.velrotix.accounting.R;

import kotlin.text.StringsKt;

public final class AccountSettingsActivity extends AppCompatActivity {

    /**
     * Both the preference file name and the key come from string resources. A missing key yields a
     * single space, which counts as blank in onCreate.
     */
    private final String loadStoreName() {
        SharedPreferences sharedPref = this.getSharedPreferences(
                this.getApplicationContext().getString(R.string.token_shared_pref_name), Context.MODE_PRIVATE);
        return sharedPref.getString(this.getString(R.string.store_name), " ");
    }

    private final void refreshDetails() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        refreshDetails();
    }

    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_account_details);
        this.setTitle("Account details");
        // Hides the status bar for this window.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        final TextView shopName = this.findViewById(R.id.shop_name);
        final ImageView editIcon = findViewById(R.id.edit_icon);
        LinearLayout accountList = findViewById(R.id.account_list);

        editIcon.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View it) {
                Intent intent = new Intent(AccountSettingsActivity.this.getApplicationContext(), AddShopDetailsActivity.class);
                AccountSettingsActivity.this.startActivity(intent);
            }
        });
        // Held in a final local so the anonymous listener below can capture it.
        final String storeName = loadStoreName();

        // isBlank is true for empty or whitespace-only text, which covers the " " default from
        // loadStoreName.
        if(storeName==null || StringsKt.isBlank(storeName)){
            shopName.setText("Add Store Name");
            shopName.setTextColor(Color.RED);


        }else{
            shopName.setText(storeName);
        }
        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // This listener replaces the one set above, so a click passes the loaded store name under
        // the store_name key.
        editIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(  View it) {
                Intent intent = new Intent(getApplicationContext(), AddShopDetailsActivity.class);
                intent.putExtra(AccountSettingsActivity.this.getString(R.string.store_name), storeName);
                AccountSettingsActivity.this.startActivity(intent);
            }
        });

        refreshDetails();
    }
}
