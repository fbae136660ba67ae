/*
 * Keeps the server-side app configuration JSON and its ETag in legacy shared preferences through
 * one enum instance, after first making sure the asset pack named in the config is migrated and
 * downloaded. configure must run before any setter, because it supplies the context, the
 * preferences editor and the downloader that setAppConfigWithoutNotifying needs. setAppConfig
 * wraps that method and, on success, calls each still-live, weakly held listener before posting
 * the caller's completion to the UI thread. Both setters assert they run on the main thread, while
 * the listener list is guarded by its own lock.
 */
package fi.selbenix.maggio.library.io

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences

import fi.selbenix.common.Assertions
import fi.selbenix.common.Log
import fi.selbenix.common.UiThreadExecutor
import fi.selbenix.common.extensions.ifNotNullOrBlank
import fi.selbenix.common.utils.AndroidVersionUtils
import fi.selbenix.maggio.library.LibraryDeployment
import fi.selbenix.maggio.library.assetpacks.AssetPackDownloader
import fi.selbenix.maggio.library.assetpacks.migrateAssetPackDataIfNeeded
import fi.selbenix.maggio.library.preview.util.AuthorUtils

import java.lang.ref.WeakReference

import nl.komponents.kovenant.ui.alwaysUi

import org.json.JSONException
import org.json.JSONObject

/**
 * Helper class for updating the application's configuration.
 *
 *
 * You can register new AppConfig listeners with [addUpdateListener].
 */
enum class AppConfigUpdate {
    /**
     * Single shared instance, so all state below lives for the whole process.
     */
    INSTANCE;

    /**
     * One editor is created in configure and reused for every write; null means not configured,
     * which the setters reject with IllegalStateException.
     */
    private var editor: SharedPreferences.Editor? = null
    /**
     * Listeners are held weakly, so registering does not keep them alive; a caller must hold its
     * own strong reference or it silently stops getting updates.
     */
    private val updateListeners = ArrayList<WeakReference<Listener>>()
    private var assetPackDownloader: AssetPackDownloader? = null
    private var uiTreadExecutor = UiThreadExecutor
    private var context: Context? = null

    interface Listener {
        /**
         * Executed when any server side configuration is updated
         */
        fun onAppConfigUpdated()
    }

    /**
     * Removes the stored config and ETag without notifying listeners; does nothing if configure
     * has not been called yet.
     */
    fun cleanAppConfigWithoutNotifying() {
        val edit = editor
        if (edit != null) {
            edit.remove("fi.selbenix.maggio.library.UserProfile.WHO_AM_I")
            edit.remove("fi.selbenix.maggio.library.UserProfile.WHO_AM_I_ETAG")
            edit.apply()
        }
    }

    /**
     * Configure the config updater with the specified [AssetPackDownloader]. This needs to
     * be invoked before using its other methods.
     */
    @SuppressLint("CommitPrefEdits")
    fun configure(context: Context, assetPackDownloader: AssetPackDownloader) {
        this.context = context
        this.editor = AndroidVersionUtils.legacyPreferences(context).edit()
        this.assetPackDownloader = assetPackDownloader
    }

    /**
     * Update the current content from `appConfigJson` and asynchronously notify all currently alive [updateListeners].
     *
     *
     * For previewing drafts, the appconfig only contains the info required for decrypting the content and the id, so prepopulate them from [AuthorUtils]
     */
    fun setAppConfig(appConfigJson: String?, appConfigETag: String?, completion: (Boolean) -> Unit) {
        Assertions.assertMainThread()
        setAppConfigWithoutNotifying(appConfigJson, appConfigETag) { success ->
            if (success) {
                updateListeners(object : ListenerRunnable {
                    override fun run(listener: Listener) {
                        listener.onAppConfigUpdated()
                    }
                })
            }
            // Posted to the UI thread on failure too, so callers hear back either way, after any
            // listeners have run.
            uiTreadExecutor.execute { completion(success) }
        }
    }

    fun setAppConfigWithoutNotifying(appConfigJson: String?, appConfigETag: String?, completion: (Boolean) -> Unit) {
        var appconfigJsonLocal = appConfigJson
        Assertions.assertMainThread()
        Log.debug("" + appconfigJsonLocal)
        if (editor == null) {
            throw IllegalStateException("This class has not been configured")
        }
        if (assetPackDownloader == null) {
            throw IllegalStateException("This class has not been configured")
        }
        // A null or empty config counts as success but stores nothing, so the previously saved
        // config and ETag stay in place.
        if (appconfigJsonLocal == null || appconfigJsonLocal.isEmpty()) {
            completion(true)
            return
        }

        try {
            val jsonObject = JSONObject(appconfigJsonLocal)
            // In preview builds the id fields are overwritten, and the string that gets stored is
            // re-serialised from the modified object.
            if (LibraryDeployment.isPreview()) {
                jsonObject.put("server_name", AuthorUtils.previewId)
                val appId = AuthorUtils.richieAppId
                // An app id that is missing, or stored as the literal text null, is replaced by a
                // placeholder value.
                jsonObject.put("richie_app_id", if (appId == null || "null" == appId) "fi.selbenix.maggio.missing.richieappid" else appId)
                appconfigJsonLocal = jsonObject.toString()
            }
            // A blank or absent manifest URL becomes null, and that null is what reaches the
            // downloader and the fallback check below.
            val assetPackUrl = jsonObject.optString("asset_pack_manifest_url").ifNotNullOrBlank()
            // Without a context the asset pack can't be downloaded, so finish right away
            if (context?.let { contextNotNullSafe ->
                        migrateAssetPackDataIfNeeded(contextNotNullSafe).alwaysUi {
                            // The config is written only after migration finishes and the download
                            // succeeds, so a failed download keeps the old config and ETag.
                            assetPackDownloader?.downloadAssetPack(contextNotNullSafe, assetPackUrl) { success ->
                                if (success) {
                                    val localEditor = editor
                                    if (localEditor != null) {
                                        localEditor.putString("fi.selbenix.maggio.library.UserProfile.WHO_AM_I", appconfigJsonLocal)
                                        localEditor.putString("fi.selbenix.maggio.library.UserProfile.WHO_AM_I_ETAG", appConfigETag)
                                        localEditor.apply()
                                    }
                                }
                                completion(success)
                            }
                        }
                    } == null) {
                // Reached only when context is null, since otherwise let yields the non-null
                // promise. Preview builds still store the config and report success; other builds
                // succeed only when the config names no asset pack, e.g. a blank
                // asset_pack_manifest_url gives true and a set one gives false, with nothing
                // stored in either case.
                if (LibraryDeployment.isPreview()) {
                    val localEditor = editor
                    if (localEditor != null) {
                        localEditor.putString("fi.selbenix.maggio.library.UserProfile.WHO_AM_I", appconfigJsonLocal)
                        localEditor.putString("fi.selbenix.maggio.library.UserProfile.WHO_AM_I_ETAG", appConfigETag)
                        localEditor.apply()
                    }
                    completion(true)
                } else {
                    completion(assetPackUrl == null)
                }
            }
        } catch (e: JSONException) {
            // Malformed JSON reports failure and leaves the stored config unchanged.
            e.printStackTrace()
            completion(false)
        }

    }

    interface ListenerRunnable {
        /**
         * @param listener [updateListeners] entry, guaranteed to be non-`null`.
         */
        fun run(listener: Listener)
    }

    /**
     * Iterate through the current [updateListeners] and run `runnable` for each non-garbage
     * collected entry. Remove all entries that have been garbage collected. `runnable` must be thread safe.
     */
    private fun updateListeners(runnable: ListenerRunnable) {
        // Walks a copy, so a listener that registers another listener during its callback does not
        // alter the list being iterated; the lock is reentrant for the same thread.
        synchronized(updateListeners) {
            val removeList = ArrayList<WeakReference<Listener>>() // Initially empty
            val copy = ArrayList(updateListeners)
            for (updateListener in copy) {
                val updateListenerInstance = updateListener.get()
                if (updateListenerInstance != null) {
                    runnable.run(updateListenerInstance)
                } else { // GC, remove
                    // Cleared references are pruned after the loop, so the list only shrinks when
                    // a notification runs.
                    removeList.add(updateListener)
                }
            }
            if (!removeList.isEmpty()) {
                Log.debug { "Removing " + removeList.size + " weak references" }
                updateListeners.removeAll(removeList)
            }
        }
    }

    /**
     * Duplicate registrations are not filtered, so the same listener added twice is notified
     * twice.
     */
    fun addUpdateListener(listener: Listener) {
        synchronized(updateListeners) {
            updateListeners.add(WeakReference(listener))
        }
    }


}
