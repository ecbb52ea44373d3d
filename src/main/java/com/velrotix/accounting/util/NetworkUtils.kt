/*
 * Reports whether the device's active network exists and is connected, based on
 * ConnectivityManager's activeNetworkInfo; it returns false when there is no active network.
 */
package com.velrotix.accounting.util

import android.content.Context
import android.net.ConnectivityManager

class NetworkUtils {
    companion object {
        fun isNetworkAvailable(context: Context): Boolean {
            val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            return connectivityManager.activeNetworkInfo != null &&
                    connectivityManager.activeNetworkInfo!!.isConnected
        }
    }
}
