package fi.selbenix.maggio.library.news

import fi.selbenix.common.rx.URLSingleFactory
import fi.selbenix.maggio.library.news.configuration.NewsFeedMergeConfiguration
import io.reactivex.Scheduler
import io.reactivex.Single

/**
 * A [MergeCaller] factory. You'd still create this factory with a module that has access to Android, but once you have it
 * you can use it to create [MergeCaller] objects that don't require Android access.
 */
data class MergeCallerFactory(
    private val assetAccess: Single<MergeAssetAccess>,
    private val scheduler: Scheduler,
    private val urlSingleFactory: URLSingleFactory
) {

    /**
     * The caller is built only once assetAccess emits. An error from assetAccess is passed on
     * unchanged, and every caller shares this factory's scheduler and URL factory.
     */
    fun make(config: NewsFeedMergeConfiguration): Single<MergeCaller> {
        return assetAccess.map { assetAccess ->
            MergeCaller(
                assetAccess = assetAccess,
                config = config,
                scheduler = scheduler,
                urlSingleFactory = urlSingleFactory)
        }
    }
}
