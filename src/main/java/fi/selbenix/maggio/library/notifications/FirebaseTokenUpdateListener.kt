/*
 * Provides a promise that settles once a push token is stored in SharedPreferences under
 * "push_instance_token". ensureFirebaseId creates a deferred and registers this object as a
 * preference listener. If the key already exists, it resolves at once. Otherwise it asks
 * FirebaseTokenUpdater for a token and starts a 15-second timeout. The updater callbacks, the
 * preference listener and the timeout can each settle the deferred, and progress is reported to
 * the launch log listener.
 */
package fi.selbenix.maggio.library.notifications

import android.content.SharedPreferences
import fi.selbenix.common.Log
import fi.selbenix.common.utils.AndroidVersionUtils
import fi.selbenix.maggio.library.LaunchCompletedSteps
import fi.selbenix.maggio.library.LaunchError
import fi.selbenix.maggio.library.MaggioLaunchLogListenerHolder
import nl.komponents.kovenant.Deferred
import nl.komponents.kovenant.Promise
import nl.komponents.kovenant.deferred

class FirebaseTokenUpdateListener(private val sharedPreferences: SharedPreferences) : SharedPreferences.OnSharedPreferenceChangeListener {

    private val tokenUpdater: FirebaseTokenUpdater = FirebaseTokenUpdater()
    /**
     * Shared with onSharedPreferenceChanged and replaced on each ensureFirebaseId call, so the
     * listener only resolves the most recent request.
     */
    private var deferredFirebaseId: Deferred<Unit, Exception>? = null
    private val launchLogListener: MaggioLaunchLogListenerHolder = MaggioLaunchLogListenerHolder

    private fun hasToken(): Boolean {
        return sharedPreferences.contains("push_instance_token")
    }

    fun ensureFirebaseId(): Promise<Unit, Exception> {
        launchLogListener.onLogChanged("Ensuring firebase ID")
        val deferred = deferred<Unit, Exception>()
        deferredFirebaseId = deferred
        // Registering before the hasToken check means a token written after the check still
        // resolves the deferred through the listener.
        sharedPreferences.registerOnSharedPreferenceChangeListener(this)
        if (hasToken()) {
            launchLogListener.onLogChanged("Found firebase ID!")

            launchLogListener.onStepCompleted(LaunchCompletedSteps.ENSURE_FIREBASE_ID.value)
            deferred.resolve(Unit)
            sharedPreferences.unregisterOnSharedPreferenceChangeListener(this)
        } else {

            // The success path stores the token only if it is non-null, the key is still absent
            // and the deferred is unsettled. A token arriving after the listener or the timeout
            // has settled things is dropped.
            tokenUpdater.updateToken({ token: String? ->
                                         if (token != null && !hasToken() && !deferred.promise.isDone()) {
                                             // Unregistering before the write keeps this object's
                                             // own apply() from also triggering
                                             // onSharedPreferenceChanged.
                                             sharedPreferences.unregisterOnSharedPreferenceChangeListener(
                                                 this)
                                             sharedPreferences.edit().putString("push_instance_token", token).apply()
                                             launchLogListener.onStepCompleted(LaunchCompletedSteps.ENSURE_FIREBASE_ID.value)
                                             launchLogListener.onLogChanged("Updating firebase ID, done!")
                                             deferred.resolve(Unit)
                                         } else if (token == null) {
                                             launchLogListener.onLogChanged("Updating firebase ID, null ID")
                                             deferred.reject(Exception(LaunchError.FIREBASE_ID_NULL.code))
                                         }
                                     },
                                     { exception ->
                                         launchLogListener.onLogChanged("Exception getting firebase ID ${exception.message}")
                                         // The rejection message is the retrieval error code, a
                                         // space, then the exception's message.
                                         deferred.reject(Exception("${LaunchError.FIREBASE_ID_RETRIEVING.code} ${exception.message}"))
                                     })
            timeoutFetchAfterTimeout(deferred)
        }
        return deferred.promise
    }

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String?) {
        if (key == "push_instance_token") {
            val token = sharedPreferences.getString("push_instance_token", null)
            // An empty or removed token is ignored and the listener stays registered.
            if (token != null && token.isNotEmpty()) {
                val promise = deferredFirebaseId?.promise
                val completionHandler = deferredFirebaseId
                if (completionHandler != null && promise != null && !promise.isDone()) {
                    completionHandler.resolve(Unit)
                }

                // Unregistered once a real token appears, even if the deferred was already
                // settled.
                this.sharedPreferences.unregisterOnSharedPreferenceChangeListener(this)
            }
        }

    }

    // Rejects the pending fetch if no token has arrived within 15 seconds
    private fun timeoutFetchAfterTimeout(completion: Deferred<Unit, Exception>) {
        // Runs on the handler from currentLooperHandler after 15000 ms. If the deferred has been
        // settled by then, this does nothing.
        AndroidVersionUtils.currentLooperHandler().postDelayed({
                                                                   if (!completion.promise.isDone()) {
                                                                       Log.error("Could not get Firebase id")
                                                                       launchLogListener.onLogChanged("Timeout getting firebase ID")
                                                                       completion.reject(Exception(LaunchError.FIREBASE_ID_TIMEOUT.code))
                                                                   }
                                                               },
                                                               15000L)
    }
}
