/*
 * Wraps platform lookups in static helpers: the default display, active-network checks, Handlers
 * on the current or main Looper, the immutable PendingIntent flag and the package-named
 * preferences file. None of them keeps state of its own.
 */
package fi.selbenix.common.utils

import android.app.PendingIntent
import android.content.Context
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.os.Handler
import android.os.Looper
import android.view.Display
import android.view.WindowManager

/**
 * Platform helpers, callable as AndroidVersionUtils.x from Kotlin and Java alike.
 */
object AndroidVersionUtils {

@JvmStatic fun display(context: Context): Display? =
    (context.getSystemService(Context.WINDOW_SERVICE) as? WindowManager)?.defaultDisplay

@Suppress("DEPRECATION")
@JvmStatic fun isInternetConnectionAvailable(connectivityManager: ConnectivityManager): Boolean {
    // With no active network the result is false, since null == true is false.
    return connectivityManager.activeNetworkInfo?.isConnectedOrConnecting == true
}

@Suppress("DEPRECATION")
@JvmStatic fun isOnlyCellularAvailable(connectivityManager: ConnectivityManager): Boolean {
    val activeNetworkInfo = connectivityManager.activeNetworkInfo
    // Unlike the check above, a network that is still connecting does not count here.
    return activeNetworkInfo?.isConnected == true &&
        activeNetworkInfo.type == ConnectivityManager.TYPE_MOBILE
}

@Suppress("DEPRECATION")
@JvmStatic fun currentLooperHandler(): Handler = Handler(Looper.myLooper()!!)

@Suppress("DEPRECATION")
@JvmStatic fun mainLooperHandler(): Handler = Handler(Looper.getMainLooper())

@JvmStatic fun immutableFlag(): Int = PendingIntent.FLAG_IMMUTABLE

@Suppress("DEPRECATION")
@JvmStatic fun legacyPreferences(context: Context): SharedPreferences =
    context.getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE)
}
