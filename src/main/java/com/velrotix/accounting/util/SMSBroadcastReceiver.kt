/*
 * Handles SMS Retriever broadcasts. On success it passes the first six-digit code in the message
 * to the registered Callback's onResult, and on timeout it calls onReset. The Callback is set
 * through setListener; until then, received messages and timeouts are only logged and then
 * dropped.
 */
package com.velrotix.accounting.util

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import java.util.regex.Pattern

class SMSBroadcastReceiver : BroadcastReceiver() {
    /**
     * Stays null until setListener is called; both callbacks are skipped while it is null.
     */
    private var listener: Callback? = null
    private val tag: String = SMSBroadcastReceiver::class.java.simpleName
    fun setListener(listener: Callback) {
        Log.i(tag, " SMSBroadcastReceiver started ")
        this.listener = listener
    }

    override fun onReceive(context: Context, intent: Intent) {
        if (SmsRetriever.SMS_RETRIEVED_ACTION == intent.action) {
            Log.i(tag, " SMSBroadcastReceiver SMS received ")
            val extras = intent.extras
            if (extras != null) {
                // The cast throws if the extras have no status.
                val status = extras[SmsRetriever.EXTRA_STATUS] as Status
                when (status.statusCode) {
                    CommonStatusCodes.SUCCESS -> {
                        // Get SMS message contents
                        val message = extras[SmsRetriever.EXTRA_SMS_MESSAGE] as String
                        // Finds the first run of six digits, so "code 123456 sent" gives "123456"
                        // and a seven-digit run gives its first six digits. A message with no such
                        // run produces no callback.
                        val pattern = Pattern.compile("\\d{6}")
                        val matcher = pattern.matcher(message)
                        if (matcher.find()) {
                            if (listener != null) {
                                Log.i(tag, " OTP received")
                                listener!!.onResult(matcher.group(0))
                            }
                        }
                    }
                    // Status codes other than SUCCESS and TIMEOUT fall through with no action.
                    CommonStatusCodes.TIMEOUT ->                         // Waiting for SMS timed out
                        if (listener != null) {
                            listener!!.onReset()
                        }
                }
            }
        }
    }
}
