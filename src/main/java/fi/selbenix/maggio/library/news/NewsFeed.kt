/*
 * Holds a feed's mixed items, read from the JSON key "articles", and derives typed views of them.
 */
package fi.selbenix.maggio.library.news

import com.google.gson.annotations.SerializedName
import fi.selbenix.maggio.library.news.banner.NewsBannerAd
import fi.selbenix.maggio.library.news.styles.NewsListCellLayoutStyle

class NewsFeed(@SerializedName("articles") val items: Array<NewsItem>? = null,
               val configuration: FeedConfiguration? = null,
               val title: String? = null,
               var contentFilePath: String? = null)
{
    /**
     * Each view is built once, on first access, and is null when items is null.
     */
    val articles by lazy { items?.filterIsInstance<NewsArticle>()?.toTypedArray() }
    val bannerAds by lazy { items?.filterIsInstance<NewsBannerAd>()?.toTypedArray() }
    val visibleItems by lazy {
        // Keeps banner ads and articles not styled NONE; any other item type is dropped.
        items?.filter { feedItem ->
            feedItem is NewsBannerAd || (feedItem is NewsArticle && feedItem.listLayoutStyleType != NewsListCellLayoutStyle.NONE)
        }?.toTypedArray()
    }
}
