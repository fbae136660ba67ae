package fi.selbenix.maggio.library.news

/**
 * An entry of a feed's "articles" array: an article or a banner ad (see NewsItemTypeDeserializer).
 */
abstract class NewsItem {
    /**
     * True when the other item would be laid out the same way, without comparing bulky content.
     */
    abstract fun shallowCompare(other: NewsItem): Boolean
}
