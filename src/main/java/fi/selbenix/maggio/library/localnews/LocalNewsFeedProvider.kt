/*
 * Combines the raw data of several feeds into one parsed NewsFeed. update() waits for the
 * tracker's list of feed strings. It then merges them, optionally transforms the result and parses
 * it on a CPU pool thread. Every outcome ends up in the SingleSubject returned to the caller.
 */
package fi.selbenix.maggio.library.localnews

import fi.selbenix.common.ExecutorPool
import fi.selbenix.common.Log
import fi.selbenix.common.rx.error
import fi.selbenix.common.rx.success
import fi.selbenix.maggio.library.news.FeedTransformer
import fi.selbenix.maggio.library.news.NewsFeed
import fi.selbenix.maggio.library.news.NewsFeedParser
import io.reactivex.Single
import io.reactivex.subjects.SingleSubject
import java.util.concurrent.Executor

class LocalNewsFeedProvider(
    private val localFeedId: String?,
    private val feedsDataProvider: FeedsUpdateTracker,
    private val feedsMerger: LocalNewsFeedsMerger,
    private val feedTransformer: FeedTransformer?
) {
    private val cpuPoolExecutor: Executor = ExecutorPool.getCpuPoolExecutor()

    fun update(): Single<NewsFeed> {
        // The subject is returned before any work finishes and carries either the feed or the
        // first error.
        val subject = SingleSubject.create<NewsFeed>()
        feedsDataProvider.update().success { feedDataList ->
            Log.debug("LocalNews: Received data from ${feedDataList.size} feeds")
            // Merging runs a JavaScript engine and parsing follows, so both run on the CPU pool
            // rather than in the tracker's callback.
            cpuPoolExecutor.execute {
                val merged: String? = feedsMerger.merge(feedDataList)
                // Null covers an empty input list, a missing script, a script error or an
                // empty-looking result from the merger.
                if (merged == null) {
                    subject.onError(Exception("Unable to merge data from feeds, local feed id: $localFeedId"))
                    return@execute
                }

                // Apply the optional transformation before parsing; fall back to the merged data
                val feedData = feedTransformer?.transform(merged, localFeedId) ?: merged
                try {
                    val localFeed = NewsFeedParser.parseNewsFeed(feedData)
                    subject.onSuccess(localFeed)
                } catch (e: Exception) {
                    subject.onError(e)
                }
            }
        }.error { subject.onError(it) }
        return subject
    }
}
