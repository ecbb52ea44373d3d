package com.velrotix.accounting.util;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import e.z.d.j;

/**
 * The event names below are the keys Firebase reports under, so renaming one starts a separate
 * event.
 */
public final class AnalyticsLogger {
    private final FirebaseAnalytics analytics;

    public final void logAppOpen() {
        this.analytics.a("app_open", null);
    }

    public final void logUserActivity(String action) {
        Bundle bundle = new Bundle();
        // action is not checked for null, unlike type in logTransactionAdded.
        bundle.putString("action", action);
        this.analytics.a("user_activity", bundle);
    }

    public final void logTransactionAdded(String type, long amount) {
        j.b(type, "type");
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        // amount is sent exactly as given, with no unit conversion.
        bundle.putLong("amount", amount);
        this.analytics.a("transaction_added", bundle);
    }

    public final void logPdfDownload() {
        this.analytics.a("pdf_download", null);
    }

    public AnalyticsLogger(Context context) {
        j.b(context, "context");
        FirebaseAnalytics instance = FirebaseAnalytics.getInstance(context);
        j.a(instance, "FirebaseAnalytics.getInstance(context)");
        this.analytics = instance;
    }
}
