/*
 * Sends start and end intents through the local broadcast manager it is given. Both carry the sync
 * type unchanged so a receiver can pair them, and the end intent also carries the success flag.
 */
package fi.selbenix.editions.internal.service

import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager

/**
 * Tells the app's screens, through local broadcasts, when a sync of the given type starts and ends.
 */
class SyncBroadcaster(private val localBroadcastManager: LocalBroadcastManager) {
    fun broadcastStartSync(syncType: Int) {
        localBroadcastManager.sendBroadcast(Intent(ACTION_SYNC_START).putExtra(EXTRA_SYNC_TYPE, syncType))
    }

    fun broadcastEndSync(syncType: Int, success: Boolean) {
        localBroadcastManager.sendBroadcast(
            Intent(ACTION_SYNC_END).putExtra(EXTRA_SYNC_TYPE, syncType).putExtra(EXTRA_SYNC_SUCCESS, success)
        )
    }

    /**
     * These are public so receivers can filter on the actions and read the extras.
     */
    companion object {
        const val ACTION_SYNC_START = "fi.selbenix.maggio.library.intent.action.SYNC_START"
        const val ACTION_SYNC_END = "fi.selbenix.maggio.library.intent.action.SYNC_END"
        const val EXTRA_SYNC_TYPE = "fi.selbenix.maggio.library.intent.extra.SYNC_TYPE"
        const val EXTRA_SYNC_SUCCESS = "fi.selbenix.maggio.library.intent.extra.SYNC_SUCCESS"
    }
}
