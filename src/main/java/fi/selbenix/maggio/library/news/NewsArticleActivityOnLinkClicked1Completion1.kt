/*
 * Completion callback for loading a clicked link inside the app. If the load fails, it opens the
 * URL through CommonIntentLauncher. In both cases it then hides the loading indicator and sets
 * linkProcessed.
 */
package fi.selbenix.maggio.library.news

import android.view.View
import com.ctinsider.newsapp.R
import fi.selbenix.common.CommonIntentLauncher
import kotlin.jvm.internal.Ref

internal class NewsArticleActivityOnLinkClicked1Completion1(
    private val url: String,
    private val receiver: NewsArticleActivity,
    private val linkProcessed: Ref.BooleanRef,
) : Function1<Boolean, Unit> {
    override fun invoke(
        loaded: Boolean,
    ) {
        if (!loaded) {
            // Fallback handling if we cannot load the url in the app
            CommonIntentLauncher.openUrl(url, receiver)
        }

        receiver.findViewById<View>(R.id.loadContentFromLinkIndicator)?.visibility = View.GONE

        // Setting the shared Ref lets the code that holds the same BooleanRef see that the link
        // was handled.
        linkProcessed.element = true
    }
}
