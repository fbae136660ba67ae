/*
 * Sets up the app's process-wide services at startup. It creates the user profile first, and the
 * later steps depend on it: push config, notifications, issue catalog, library sync, app config
 * updating, crash reporting, native libraries, log level and locale. Most collaborators get
 * lambdas rather than values, such as the storage location and app config flags, so each call
 * reads the profile's current state. The issue catalog is configured before library sync, which
 * receives it. One SyncBroadcaster instance is shared by library sync and the app config updater.
 */
package fi.selbenix.maggio.library

import android.app.Application
import android.text.TextUtils

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.ctinsider.newsapp.R

import fi.selbenix.common.Assertions
import fi.selbenix.common.ExecutorPool
import fi.selbenix.common.KovenantInitializer
import fi.selbenix.common.Log
import fi.selbenix.common.UiThreadExecutor
import fi.selbenix.common.analytics.Event
import fi.selbenix.common.utils.AndroidVersionUtils
import fi.selbenix.editions.internal.catalog.IssueCatalog
import fi.selbenix.editions.internal.catalog.IssueCatalogHolder
import fi.selbenix.editions.internal.io.AllIssuesLoader
import fi.selbenix.editions.internal.io.AppdataNetworkingHolder
import fi.selbenix.editions.internal.provider.EditionsListProvider
import fi.selbenix.editions.internal.service.LibrarySyncHolder
import fi.selbenix.editions.internal.service.SyncBroadcaster
import fi.selbenix.editions.internal.util.DataStorage
import fi.selbenix.editions.internal.util.LocaleContextHolder
import fi.selbenix.maggio.library.event.LibraryAnalytics
import fi.selbenix.maggio.library.io.AppConfigUpdate
import fi.selbenix.maggio.library.notifications.NotificationsManager
import fi.selbenix.maggio.library.notifications.NotificationsManagerHolder
import fi.selbenix.maggio.library.notifications.PushNotificationConfigProvider
import fi.selbenix.maggio.library.service.AppConfigUpdaterHolder
import fi.selbenix.maggio.reader.rendering.IssueRenderingLifecycle

import java.util.Locale

/**
 * Constructing it fills global holders and may change the default Locale, so its effects outlast
 * the instance.
 */
class AppSetup(private val application: Application) {
    val userProfile: UserProfile
    val notificationsManager: NotificationsManager

    init {
        // Construction fails with IllegalStateException when no profile can be made, because every
        // later step reads from it.
        userProfile = UserProfile.newInstance(application)
                ?: throw IllegalStateException("could not create user profile")

        KovenantInitializer.configureKovenant()

        DebugMode.setDebugModeIfNeeded(application, AndroidVersionUtils.legacyPreferences(application))

        val existingStorageLocation = userProfile.storageLocation()
        val existingIssuesJsonFile = DataStorage.issuesJsonFile(application, existingStorageLocation)
        // The version check runs only when an issues JSON file already exists at the current
        // storage location, and it may clear the stored etag and that file.
        if (existingIssuesJsonFile != null) {
            VersionChecks.create(application, userProfile.issuesEtagStore, existingIssuesJsonFile)
                    .performClearEtagAndIssuesJsonFor201911039()
        }

        PushNotificationConfigProviderHolder.setPushNotificationConfigProvider(
            PushNotificationConfigProvider(userProfile)
        )

        NotificationsManagerHolder.configure(application, application)

        notificationsManager = NotificationsManagerHolder.notificationsManager

        // The loader gets the storage location lazily, and the second lambda clears the stored
        // issues etag whenever the loader invokes it.
        val issueCatalog = IssueCatalogHolder.configure(
            AllIssuesLoader(
                application,
                UiThreadExecutor,
                ExecutorPool.fsExecutor,
                { userProfile.storageLocation() },
                { userProfile.issuesEtagStore.setEtag(null) }
            )
        )

        val localBroadcastManager = LocalBroadcastManager.getInstance(application)
        val syncBroadcaster = SyncBroadcaster(localBroadcastManager)

        // Analytics fire only when sync reports that the etag changed, so a call with
        // didUpdateEtag false does nothing.
        val latestIssuesAnalyticsReporter = { etag: String?, didUpdateEtag: Boolean ->
            if (didUpdateEtag) {
                reportLatestIssuesAnalytics(issueCatalog, etag)
            }
        }

        // Without an app config, the enabled check falls back to false. The editions provider is
        // rebuilt on each request, so it follows the latest app config.
        LibrarySyncHolder.configure(
            application,
            issueCatalog,
            syncBroadcaster,
            { userProfile.getAppConfig()?.isMaggioEnabled ?: false },
            { userProfile.hasAppConfig() },
            userProfile.issuesEtagStore,
            { userProfile.storageLocation() },
            { message, throwable -> Librarian.reportError(message, throwable) },
            latestIssuesAnalyticsReporter,
            ExecutorPool.fsExecutor,
            { this.editionsListProvider() }
        )

        AppConfigUpdaterHolder.configure(
            application,
            application.packageName,
            userProfile,
            { message, throwable -> Librarian.reportError(message, throwable) },
            syncBroadcaster,
            AppConfigUpdate.INSTANCE
        )

        setUpCrashReporting()

        IssueRenderingLifecycle.loadNativeLibraries()
        // Log verbosity comes from an integer resource.
        Log.level = application.resources.getInteger(R.integer.m_richie_log_level)

        LibraryDeployment.setAssertDebugMode()

        // getPreferredLocale may also replace the process default Locale before the locale holder
        // is configured.
        val providtableLocale = getPreferredLocale()
        LocaleContextHolder.configure(application, providtableLocale)
    }

    /**
     * Returns null if there is no app config, or if it lacks either the URL template or the orgs
     * list.
     */
    private fun editionsListProvider(): EditionsListProvider? {
        val editionsIssueListUrlTemplate = userProfile.getAppConfig()?.editionsIssueListUrlTemplate ?: return null
        val editionsOrgs = userProfile.getAppConfig()?.editionsOrgs?.toList() ?: return null

        return EditionsListProvider(
            application,
            editionsIssueListUrlTemplate,
            editionsOrgs,
            AppdataNetworkingHolder.INSTANCE.appdataNetworking,
            userProfile.issuesEtagStore,
            userProfile.issuesHashStore,
            ExecutorPool.fsExecutor
        ) { userProfile.storageLocation() }
    }

    private fun setUpCrashReporting() {
        Librarian.setUpCrashReportSystem(application)
        // Assertion failures are reported with no throwable attached.
        Assertions.setAssertionCallback { Librarian.reportError("Assertion failure", null) }
    }

    private fun reportLatestIssuesAnalytics(issueCatalog: IssueCatalog, latestEtag: String?) {
        val storageLocation = userProfile.storageLocation()
        // The size is reported as 0 when no issues file exists.
        val issuesJsonByteSize = DataStorage.issuesJsonFile(application, storageLocation)?.length() ?: 0L
        val productTags = issueCatalog.allProductTags()
        // One event is written per product tag, and each carries the same etag and file size.
        for (productTag in productTags) {
            val issueForProductTag = issueCatalog.latestIssueForProductTag(productTag)
            // When a tag has no latest issue, the nullable toString gives the text "null" rather
            // than throwing.
            val guid: String = issueForProductTag?.uuid.toString()
            val event = Event.create("Did update latest available issue")
                .withAttribute("IssueGuid", guid)
                .withAttribute("ProductTag", productTag)
                .withAttribute("IssuesJsonEtag", latestEtag)
                .withAttribute("IssuesJsonByteSize", issuesJsonByteSize)
            LibraryAnalytics.write(event)
        }
    }

    private fun getPreferredLocale(): Locale? {
        val preferredLocaleStr = application.getString(R.string.m_config_preferred_locale)
        // An empty resource means no override: null is returned and the default Locale is left
        // unchanged.
        if (TextUtils.isEmpty(preferredLocaleStr)) {
            Log.debug("No preferred locale found, skipping override.")
            return null
        }

        val acceptedLocales = application.resources.getStringArray(R.array.m_config_accepted_locales)
        // The string must match an entry of the accepted array exactly. For example, "fi" against
        // accepted ["en"] logs a warning and returns null.
        if (!acceptedLocales.contains(preferredLocaleStr)) {
            Log.warn("Locale '$preferredLocaleStr' not found in accepted locales, skipping override.")
            return null
        }

        Log.debug("Setting locale: $preferredLocaleStr")
        // The whole string is used as the language argument of the Locale constructor.
        val preferredLocale = Locale(preferredLocaleStr)
        // This changes the JVM-wide default for every later Locale lookup in the process.
        Locale.setDefault(preferredLocale)

        return preferredLocale
    }
}
