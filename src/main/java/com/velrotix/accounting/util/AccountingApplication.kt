/*
 * Stores the application context in a static field when the process starts, and gives WorkManager
 * its configuration.
 */
package com.velrotix.accounting.util

import android.app.Application
import android.content.Context
import androidx.work.Configuration

/**
 * The app's Application. WorkManager initialises itself from here on first use, since no manifest
 * merger brings its provider, and the application context is kept for TokenRefreshInterceptor,
 * which has no context of its own.
 */
class AccountingApplication : Application(), Configuration.Provider {
    companion object {
        /**
         * lateinit, so reading appContext before onCreate runs throws
         * UninitializedPropertyAccessException.
         */
        lateinit var appContext: Context
    }

    override fun onCreate() {
        super.onCreate()
        appContext = applicationContext
    }

    /**
     * A default configuration, built anew on each call.
     */
    override fun getWorkManagerConfiguration(): Configuration = Configuration.Builder().build()
}
