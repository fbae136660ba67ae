/*
 * downloadAssetsForArticle reports only success or failure through its completion;
 * cssForFullHtmlContent is writable and may be null.
 */
package fi.selbenix.maggio.library.news

/** Downloads an article's files and holds the CSS that full HTML content is served with. */
interface NewsArticleContentProvider {
    var cssForFullHtmlContent: String?
    fun downloadAssetsForArticle(article: NewsArticle, assetType: NewsArticleAssetType, completion: (success: Boolean) -> Unit)
}
