/*
 * Answers connectivity questions from the system ConnectivityManager, looked up once per instance;
 * the static helper makes a throwaway instance for one-off Java callers.
 */
package fi.selbenix.common.networking

import android.content.Context
import android.net.ConnectivityManager
import fi.selbenix.common.utils.AndroidVersionUtils

/**
 * Tells whether a network connection is available (a connecting one counts).
 */
class NetworkStateProvider(context: Context) {
    // Read on first use: activities make one before their context is attached.
    private val connectivityManager by lazy {
        // The manager is fetched through the application context, not the context that was passed
        // in.
        context.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    }

    /**
     * activeNetworkInfo is deprecated on newer Android versions but still answers; when no network
     * is active it is null, which gives false.
     */
    @Suppress("DEPRECATION")
    fun isInternetConnectionAvailable(): Boolean =
        connectivityManager.activeNetworkInfo?.isConnectedOrConnecting == true

    /** Connected, and not over a cellular network alone. */
    val isWifiAvailable: Boolean
        get() = isInternetConnectionAvailable() && !AndroidVersionUtils.isOnlyCellularAvailable(connectivityManager)

    /**
     * Each call builds a new instance, so the manager is looked up again every time.
     */
    companion object {
        @JvmStatic
        fun isInternetConnectionAvailable(context: Context): Boolean =
            NetworkStateProvider(context).isInternetConnectionAvailable()
    }
}
