/*
 * Reports whether a network is up. No active network counts as offline.
 */
package com.ralmemex.dep.util

import android.content.Context
import android.net.ConnectivityManager

class Network_status {

    /**
     * True when the active network is connected. Needs ACCESS_NETWORK_STATE.
     */
    fun isOnline(context: Context): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo = connectivityManager.activeNetworkInfo
        return networkInfo != null && networkInfo.isConnected
    }
}
