/*
 * Keys downloads together with the article's UUID in the download coordinator.
 */
package fi.selbenix.maggio.library.news

/** The three groups of an article's files that download separately. */
enum class NewsArticleAssetType {
    ASSETS,
    PHOTOS_REQUIRED_BY_HTML,
    GALLERY_PHOTOS
}
