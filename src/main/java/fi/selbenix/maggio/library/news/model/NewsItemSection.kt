/*
 * Titled group of news items. Its articles property keeps only the NewsArticle entries as an
 * array, built once on first access.
 */
package fi.selbenix.maggio.library.news.model

import fi.selbenix.maggio.library.news.NewsArticle
import fi.selbenix.maggio.library.news.NewsItem

class NewsItemSection(val title: String, val items: List<NewsItem>) {
	val articles by lazy {
		items.filterIsInstance<NewsArticle>().toTypedArray()
	}
}
