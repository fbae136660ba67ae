/*
 * Handles a broadcast whose extras carry a ComponentName, resolving that package's app label and
 * reporting it together with currentArticle through onArticleShared.
 */
package fi.selbenix.maggio.library.news.analytics

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import fi.selbenix.maggio.library.event.onArticleShared
import fi.selbenix.maggio.library.news.NewsArticle

class ArticleShareIntentReceiver : BroadcastReceiver() {
    companion object {
        /**
         * Cleared after each reported share, so any later ComponentName extra in the same intent
         * is reported with a null article.
         */
        var currentArticle: NewsArticle? = null
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        intent ?: return
        context ?: return

        intent.extras?.keySet()?.forEach {
            try {
                val componentName = intent.extras?.get(it) as? ComponentName
                val pm = context.packageManager
                componentName?.let {
                    val appInfo = pm.getApplicationInfo(componentName.packageName, 0x80)
                    val appLabel = pm.getApplicationLabel(appInfo)
                    onArticleShared(appLabel.toString(), currentArticle)
                    ArticleShareIntentReceiver.currentArticle = null
                }
            } catch (e: Exception) {}
        }
    }
}
