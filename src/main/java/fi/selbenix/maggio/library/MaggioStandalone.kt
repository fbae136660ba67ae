/*
 * Holds the one launch of the process. start creates the launch object and keeps it, and the
 * launch reports back through AppLaunchListener, which changes the state. The state is written at
 * once on the calling thread and is volatile, so callers on other threads such as AppStateExecutor
 * read it directly. Listeners are told on the main thread.
 */
package fi.selbenix.maggio.library

import android.app.Application
import android.os.Handler
import android.os.Looper

import fi.selbenix.common.Log
import fi.selbenix.common.StorageOption

import java.util.concurrent.CopyOnWriteArrayList

/**
 * The app state: UNINITIALIZED until start(), then WAITING while the launch gets the app config,
 * OK once a parsed config is stored, RECOVERABLE_ERROR (with a LaunchError code) while it can't
 * be had and the launch retries, SD_CARD_MISSING when the chosen external storage is gone.
 * Listeners hear of every change on the main thread.
 */
object MaggioStandalone : MaggioStandaloneApp.AppLaunchListener {
    interface AppStateListener {
        fun onAppStateChanged(newState: AppState, errorMessage: String?)
    }

    @Volatile
    var state: AppState = AppState.UNINITIALIZED
        private set

    private val listeners = CopyOnWriteArrayList<AppStateListener>()
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Keeps the running launch object referenced from this process-wide object.
     */
    private var app: MaggioStandaloneApp? = null

    fun addAppStateListener(listener: AppStateListener) {
        listeners.addIfAbsent(listener)
    }

    fun removeAppStateListener(listener: AppStateListener) {
        listeners.remove(listener)
    }

    /**
     * Starts the launch once; the Application calls it after building AppSetup. A launch stopped
     * by a missing SD card starts again (after the storage location was changed).
     */
    fun start(application: Application, userProfile: UserProfile) {
        // Any other state means a launch ran or is running, so a second call does nothing.
        if (state != AppState.UNINITIALIZED && state != AppState.SD_CARD_MISSING) {
            return
        }
        if (userProfile.storageLocation() == StorageOption.EXTERNAL && StorageOption.sdCardFilesDir(application) == null) {
            setState(AppState.SD_CARD_MISSING, null)
            return
        }
        setState(AppState.WAITING, null)
        app = MaggioStandaloneApp(application, userProfile, this).also { it.start() }
    }

    override fun onAppReadyToLaunch() {
        setState(AppState.OK, null)
    }

    override fun onAppInitializationFailed(error: String) {
        setState(AppState.RECOVERABLE_ERROR, error)
    }

    private fun setState(newState: AppState, errorMessage: String?) {
        Log.info("App state $state -> $newState" + (errorMessage?.let { " ($it)" } ?: ""))
        state = newState
        val notify = Runnable { listeners.forEach { it.onAppStateChanged(newState, errorMessage) } }
        // Off the main thread the notice is posted, so by the time listeners run the state may
        // have moved on. They still receive the state this call set.
        if (Looper.myLooper() == Looper.getMainLooper()) notify.run() else mainHandler.post(notify)
    }
}
