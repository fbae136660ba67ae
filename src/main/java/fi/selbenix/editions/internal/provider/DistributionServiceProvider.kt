/*
 * Makes a fresh distribution service helper on every call from the app config stored at that
 * moment and the ETag saved last, so a later config or ETag is picked up by the next helper.
 * configure must run before newContentService, because the lateinit fields are otherwise unset.
 */
package fi.selbenix.editions.internal.provider

import android.content.Context
import fi.selbenix.editions.internal.io.AppdataNetworkingHolder
import fi.selbenix.editions.internal.io.DistributionServiceHelper
import fi.selbenix.editions.internal.model.IssuesEtagStore
import fi.selbenix.maggio.library.UserProfile

/**
 * Builds distribution service requests from the stored app config's issue metadata url (%s
 * standing for the package name) and the ETag of the issues list saved last.
 */
object DistributionServiceProvider {
    private lateinit var context: Context
    private lateinit var issuesEtagStore: IssuesEtagStore

    fun configure(context: Context, issuesEtagStore: IssuesEtagStore) {
        this.context = context.applicationContext ?: context
        this.issuesEtagStore = issuesEtagStore
    }

    fun newContentService(): DistributionServiceHelper {
        // With no stored profile or no config, the metadata url is empty.
        val appConfig = UserProfile.newInstance(context)?.appConfig
        return DistributionServiceHelper(
            "",
            AppdataNetworkingHolder.appdataNetworking,
            appConfig?.editionsIssueMetadataUrl ?: "",
            context.packageName,
            issuesEtagStore.getEtag(),
        )
    }
}
