/*
 * Runs one of two callbacks depending on network availability, showing a long toast with the given
 * message before the no-internet callback.
 */
package fi.selbenix.common.ui

import android.content.Context
import android.widget.Toast
import fi.selbenix.common.R
import fi.selbenix.common.networking.NetworkStateProvider

@Suppress("unused")
fun runIfInternet(context: Context?,
                  messageRes: Int = R.string.ui_richie_no_internet_connection,
                  onNoInternet: () -> Unit,
                  onInternet: () -> Unit) {
    // A null context cannot be used to check the network, so a connection is assumed.
    if (context == null) {
        onInternet()
    } else if (NetworkStateProvider.isInternetConnectionAvailable(context)) {
        onInternet()
    } else {
        Toast.makeText(context, messageRes, Toast.LENGTH_LONG).show()
        onNoInternet()
    }
}
