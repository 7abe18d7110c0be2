/*
 * Turns connectivity callbacks into LiveData that only works while observed. Becoming active reads
 * the current connection and starts listening to the default network. Becoming inactive stops
 * listening. Every change is re-read from the active network and posted only when it differs from
 * the last value.
 */
package com.beldevia.whitelabel.viewModels

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import androidx.lifecycle.LiveData

/**
 * The device's connection while observed: connected or not, and its kind (1 Wi-Fi, 2 mobile
 * data, 0 other). Observers hear it when it changes.
 */
class NetworkLiveData(context: Context?) : LiveData<NetworkLiveData.Connection>() {

    /**
     * The JvmName gives Java the getter getIsConnected().
     */
    data class Connection(val type: Int, @get:JvmName("getIsConnected") val isConnected: Boolean)

    /**
     * With a null context or no connectivity service, manager is null. Updates then report type 0
     * and not connected, and no callback is registered.
     */
    private val manager = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
    private val callback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) = update()
        override fun onLost(network: Network) = update()
    }

    /**
     * Reading first gives a new observer the current state at once, instead of waiting for the
     * next network change.
     */
    override fun onActive() {
        update()
        manager?.registerDefaultNetworkCallback(callback)
    }

    override fun onInactive() {
        manager?.unregisterNetworkCallback(callback)
    }

    @Suppress("DEPRECATION")
    private fun update() {
        val info = manager?.activeNetworkInfo
        val type = when (info?.type) {
            ConnectivityManager.TYPE_WIFI -> 1
            ConnectivityManager.TYPE_MOBILE -> 2
            else -> 0
        }
        val now = Connection(type, info?.isConnected == true)
        // postValue is used because network callbacks arrive off the main thread. Equal data-class
        // values are skipped, so observers hear only real changes.
        if (now != value) postValue(now)
    }
}
