/*
 * Wraps a FirebaseAnalytics instance obtained from the given context and sends four named events.
 * Two of them carry no parameters, and two carry a Bundle of string or long values.
 */
package com.velrotix.accounting.util;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Objects;

public final class AnalyticsLogger {
    private final FirebaseAnalytics analytics;

    public final void logAppOpen() {
        this.analytics.logEvent("app_open", null);
    }

    public final void logUserActivity(String action) {
        Bundle bundle = new Bundle();
        bundle.putString("action", action);
        this.analytics.logEvent("user_activity", bundle);
    }

    public final void logTransactionAdded(String type, long amount) {
        // Only the type is checked, and a null type fails here with a NullPointerException naming
        // it. logUserActivity puts its action into the bundle unchecked.
        Objects.requireNonNull(type, "type");
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        bundle.putLong("amount", amount);
        this.analytics.logEvent("transaction_added", bundle);
    }

    public final void logPdfDownload() {
        this.analytics.logEvent("pdf_download", null);
    }

    public AnalyticsLogger(Context context) {
        this.analytics = FirebaseAnalytics.getInstance(context);
    }
}
