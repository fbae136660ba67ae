/*
 * Builds one merged local news feed from a configured list of tab ids and reports the result to
 * registered listeners. update() resolves the ids into providers through the factory and wraps
 * them in a FeedsUpdateTracker. It then finds the merge script in the asset pack and hands
 * everything to a new LocalNewsFeedProvider. Listeners get either the parsed NewsFeed or an
 * Exception, and each early exit in update() notifies them instead of throwing. Listeners are held
 * through weak references, so collected ones stop receiving calls but their entries stay in the
 * list.
 */
package fi.selbenix.maggio.library.localnews

import fi.selbenix.common.promise.ProviderSingleWrapper
import fi.selbenix.common.rx.error
import fi.selbenix.common.rx.success
import fi.selbenix.common.tryCatch
import fi.selbenix.maggio.library.Provider
import fi.selbenix.maggio.library.assetpacks.AssetPack
import fi.selbenix.maggio.library.assetpacks.AssetPackHolder
import fi.selbenix.maggio.library.model.TabGroupConfig
import fi.selbenix.maggio.library.news.NewsFeed
import fi.selbenix.maggio.library.news.NewsFeedProvider
import fi.selbenix.maggio.library.news.NewsFeedProviderFactory
import fi.selbenix.maggio.library.news.NewsFeedProviderFactoryHolder
import io.reactivex.Single
import java.io.File
import java.lang.ref.WeakReference

class LocalNewsFeedInteractor(private val tabGroupConfig: TabGroupConfig) {
    /**
     * These four fields are read once from global holders at construction, so later changes to
     * those holders are not seen by this instance.
     */
    private val localNewsFeedIdListManager: ProviderSingleWrapper<LocalNewsFeedIdListManager> = Provider.getLocalNewsFeedIdListManager()
    private val feedProviderFactory: NewsFeedProviderFactory? = NewsFeedProviderFactoryHolder.getFactory()
    private val listeners: MutableList<WeakReference<LocalNewsFeedInteractorListener>> = mutableListOf()
    private val assetPack: AssetPack? = AssetPackHolder.getAssetPack()

    /**
     * Holds the provider built by the latest update(); each call replaces it.
     */
    private var localNewsFeedProvider: LocalNewsFeedProvider? = null

    interface LocalNewsFeedInteractorListener {
        fun onFailUpdatingContent(error: Exception)
        fun onUpdateContent(feed: NewsFeed)
    }

    /**
     * Entries whose listener has been collected are skipped, not removed.
     */
    private fun notifyListenersOnFailUpdatingContent(error: Exception) {
        listeners.forEach { weakReference ->
            weakReference.get()?.let { interactorListener ->
                interactorListener.onFailUpdatingContent(error)
            }
        }
    }

    private fun notifyListenersOnUpdateContent(feed: NewsFeed) {
        listeners.forEach { weakReference ->
            weakReference.get()?.let { interactorListener ->
                interactorListener.onUpdateContent(feed)
            }
        }
    }

    /**
     * Duplicates are checked by identity (===), so two distinct but equal listeners are both
     * added.
     */
    fun addListener(listener: LocalNewsFeedInteractorListener) {
        // We do not need to add the same listener more than once
        listeners.forEach { weakReference ->
            if (weakReference.get() === listener) return
        }

        listeners.add(WeakReference(listener))
    }

    /**
     * Removes only the first entry holding this exact instance and returns at once, so iteration
     * never continues over the changed list.
     */
    fun removeListener(listener: LocalNewsFeedInteractorListener) {
        listeners.forEach {
            if (it.get() === listener) {
                listeners.remove(it)
                return
            }
        }
    }

    /**
     * Every step must succeed in order: ids, providers, merge asset name, asset file path, then
     * the asynchronous merge. A failure at any step is reported to listeners.
     */
    fun update() {
        val ids: Array<String>? = localNewsFeedIdListManager.get()?.ids

        if (ids == null) {
            notifyListenersOnFailUpdatingContent(Exception("Unable to get local feeds ids"))
            return
        }

        if (ids.isEmpty()) {
            notifyListenersOnFailUpdatingContent(Exception("Empty ids"))
            return
        }

        // Ids the factory cannot resolve are dropped, and so are all ids when the factory is null.
        // For example, 3 ids with 1 unknown give 2 providers. An empty list here is not treated as
        // a failure.
        val providers: MutableList<NewsFeedProvider> = arrayListOf()
        ids.forEach {
            feedProviderFactory?.getNewsFeedProviderFromTabId(it)?.let { provider ->
                providers.add(provider)
            }
        }
        val feedsDataProvider = FeedsUpdateTracker(providers.toList())

        val mergeFunctionAsset: String? = tabGroupConfig.feedMergeFunctionAsset

        if (mergeFunctionAsset == null) {
            notifyListenersOnFailUpdatingContent(Exception("Merge function is not available"))
            return
        }

        val mergeFunctionFile = assetPack?.getFilePath(mergeFunctionAsset)

        if (mergeFunctionFile == null) {
            notifyListenersOnFailUpdatingContent(Exception("Merge function is not available"))
            return
        }

        // Loads the merge function source from the asset pack file
        val feedsMerger = LocalNewsFeedsMerger { tryCatch { File(mergeFunctionFile).readText() } }
        // The feed transformer is null whenever the factory is null.
        val localFeedProvider = LocalNewsFeedProvider(tabGroupConfig.feedMergeFunctionFeedIdentifier, feedsDataProvider, feedsMerger, feedProviderFactory?.feedTransformer)
        localNewsFeedProvider = localFeedProvider
        val task: Single<NewsFeed> = localFeedProvider.update()

        task.success {
            notifyListenersOnUpdateContent(it)
        }.error {
            // The cause is wrapped in a new Exception, so listeners can reach the original error
            // through its cause.
            notifyListenersOnFailUpdatingContent(Exception(it))
        }
    }
}
