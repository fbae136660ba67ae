package fi.selbenix.maggio.library.notifications

import android.content.Intent

/**
 * Takes care of opening a tab from the intent extras.
 */
class IntentTabOpener(private val callback: (tabId: String) -> Unit) {
    /**
     * Checks if the intent contains a tab id
     * @param intent The intent to check
     * @return True if the intent contains a tab id
     */
    fun checkTabIdFromIntent(intent: Intent): Boolean {
        // True whenever the key exists, even if its value is not a String. openTabFromIntent then
        // returns without invoking the callback.
        return intent.extras?.containsKey("tab-id") == true
    }

    /**
     * Calls the callback with the tab id from the intent
     * @param intent The intent incl. the tab id
     */
    fun openTabFromIntent(intent: Intent) {
        val extras = intent.extras ?: return
        val tabId = extras.getString("tab-id") ?: return
        callback.invoke(tabId)
    }
}
