/*
 * Keeps a LiveData that says whether the phone can reach the internet. It starts from a one-off
 * check and is then updated by a network callback that is registered once, when the object is
 * built. On API 24 and later it follows the default network. Below that it watches any network
 * with the internet capability and recomputes when one is lost.
 */
package me.melvinor.smsgateway.modules.connection

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Build
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

/**
 * Whether the phone has an internet connection, following changes.
 */
class ConnectionService(context: Context) {
    private val connectivityManager =
        context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    /**
     * Declared after connectivityManager because property initializers run in order and
     * isConnected() reads it.
     */
    private val _status = MutableLiveData(isConnected())
    val status: LiveData<Boolean> = _status

    init {
        // The default-network callback (API 24+) loses its network only when none is left; the
        // older any-network callback has to recompute.
        val followsDefault = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
        val callback = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                // Callbacks arrive off the main thread, so postValue is used rather than setting
                // the value directly.
                _status.postValue(true)
            }

            override fun onLost(network: Network) {
                _status.postValue(if (followsDefault) false else isConnected())
            }
        }
        if (followsDefault) {
            connectivityManager.registerDefaultNetworkCallback(callback)
        } else {
            val request = NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .build()
            connectivityManager.registerNetworkCallback(request, callback)
        }
    }

    private fun isConnected(): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // No active network means offline; otherwise the network must report the internet
            // capability, so a connected network without it still gives false.
            val network = connectivityManager.activeNetwork ?: return false
            return connectivityManager.getNetworkCapabilities(network)
                ?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true
        }
        @Suppress("DEPRECATION")
        return connectivityManager.activeNetworkInfo?.isConnected == true
    }
}
