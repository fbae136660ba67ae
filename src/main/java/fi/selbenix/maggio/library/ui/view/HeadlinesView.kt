/*
 * Builds one headline row per article each time setArticles runs, filling in the title, the
 * formatted date and, when a loader factory is set, the front image. The listener is read at tap
 * time, so it can be set or cleared after the rows exist.
 */
package fi.selbenix.maggio.library.ui.view

import android.content.Context
import android.text.format.DateFormat
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import fi.selbenix.maggio.library.news.DateFormatter
import fi.selbenix.maggio.library.news.NewsArticle
import fi.selbenix.maggio.library.news.NewsArticleDateFormatter
import fi.selbenix.maggio.library.news.NewsFeedFrontImageLoaderFactory
import fi.selbenix.maggio.library.standalone.databinding.MHeadlineNewsBinding

/** A column of news headlines (m_headline_news rows); a tap reports the article's index. */
class HeadlinesView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    interface Listener {
        fun onHeadlineClicked(index: Int)
    }

    private var listener: Listener? = null
    private var imageLoaderFactory: NewsFeedFrontImageLoaderFactory? = null
    /**
     * Whether times use the 24-hour clock is read from the system setting once, when the view is
     * constructed.
     */
    private val dateFormatter = NewsArticleDateFormatter(DateFormatter(DateFormat.is24HourFormat(context)))

    init {
        orientation = VERTICAL
    }

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    /** Images of articles set from now on load through this factory. */
    fun setImageLoaderFactory(imageLoaderFactory: NewsFeedFrontImageLoaderFactory) {
        this.imageLoaderFactory = imageLoaderFactory
    }

    fun setArticles(articles: Array<NewsArticle>) {
        // Old rows go first, so a repeated call replaces the list rather than adding to it.
        removeAllViews()
        val inflater = LayoutInflater.from(context)
        // Each row is inflated straight into this view in array order, so the row order matches
        // the article indices.
        articles.forEachIndexed { index, article ->
            val binding = MHeadlineNewsBinding.inflate(inflater, this, true)
            binding.mNewsTitle.text = article.title
            binding.mNewsDate.text = dateFormatter.formatDate(article)
            // Without a factory no image is loaded for the row.
            imageLoaderFactory?.loader(binding.mNewsImage)?.loadArticleFrontImage(article)
            // index is captured per row, so the listener gets the position in the most recently
            // passed array.
            binding.root.setOnClickListener { listener?.onHeadlineClicked(index) }
        }
    }
}
