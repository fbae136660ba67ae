/*
 * Builds an article's date line from the injected DateFormatter and the localized strings of the
 * shared locale context.
 */
package fi.selbenix.maggio.library.news

import com.ctinsider.newsapp.R
import fi.selbenix.editions.internal.util.LocaleContext
import fi.selbenix.editions.internal.util.LocaleContextHolder

class NewsArticleDateFormatter(val dateFormatter: DateFormatter): NewsArticleDateFormatting {

    private val localeContext: LocaleContext = LocaleContextHolder.INSTANCE.localeContext

    override fun formatDate(article: NewsArticle): String? {
        val date = dateFormatter.getFormattedDate(article.date)
        val updatedDate = dateFormatter.getFormattedDate(article.updatedDate)

        // If the published and updated dates format to different strings, both go into the
        // localized "updated" placeholder. If they match, or either is null, only the published
        // date is returned, and it may itself be null.
        return if (date != null && updatedDate != null && date != updatedDate) {
            localeContext.getString(R.string.ui_article_news_updated_data_placeholder, date, updatedDate)
        } else {
            date
        }
    }
}
