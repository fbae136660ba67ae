/*
 * Keeps one process-wide LibrarySync that other code fetches through librarySync(). configure must
 * run first: it sets up DistributionServiceProvider with the context and etag store, then builds
 * the LibrarySync around that same provider object. Calling configure again replaces the stored
 * instance.
 */
package fi.selbenix.editions.internal.service

import android.annotation.SuppressLint
import android.content.Context
import fi.selbenix.common.StorageOption
import fi.selbenix.editions.internal.catalog.IssueCatalog
import fi.selbenix.editions.internal.model.IssuesEtagStore
import fi.selbenix.editions.internal.provider.DistributionServiceProvider
import fi.selbenix.editions.internal.provider.EditionsListProvider
import java.util.concurrent.Executor

/**
 * Holds the configured [LibrarySync] instance
 */
@SuppressLint("StaticFieldLeak")
internal object LibrarySyncHolder {

    /**
     * lateinit, so librarySync() throws UninitializedPropertyAccessException until configure has
     * run.
     */
    private lateinit var librarySync: LibrarySync

    fun configure(
        context: Context,
        issueCatalog: IssueCatalog,
        syncBroadcaster: SyncBroadcaster,
        isMaggioEnabledProvider: () -> Boolean,
        canSyncIssuesProvider: () -> Boolean,
        issuesEtagStore: IssuesEtagStore,
        storageLocationProvider: () -> StorageOption,
        errorReporter: ((String, Throwable?) -> Unit)?,
        onIssuesUpdatedCallback: ((String, Boolean) -> Unit)? = null,
        backgroundExecutor: Executor,
        editionsListProviderFactory: () -> EditionsListProvider?,
    ) {
        // Must come before the constructor call, since the new LibrarySync uses
        // DistributionServiceProvider to create its content service.
        DistributionServiceProvider.configure(context, issuesEtagStore)
        librarySync = LibrarySync(
            context = context,
            distributionServiceProvider = DistributionServiceProvider,
            backgroundExecutor = backgroundExecutor,
            issueCatalog = issueCatalog,
            syncBroadcaster = syncBroadcaster,
            isMaggioEnabledProvider = isMaggioEnabledProvider,
            canSyncIssuesProvider = canSyncIssuesProvider,
            issuesEtagStore = issuesEtagStore,
            storageLocationProvider = storageLocationProvider,
            errorReporter = errorReporter,
            editionsListProviderFactory = editionsListProviderFactory,
            onIssuesUpdatedCallback = onIssuesUpdatedCallback
        )
    }

    /**
     * Returns the instance from the latest configure call.
     */
    fun librarySync(): LibrarySync = librarySync
}
