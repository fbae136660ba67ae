package fi.selbenix.maggio.library.n3k

/**
 * Which kind of group of the feed an article is shown in.
 */
enum class ArticleGrouping { NONE, INSIDE_COLLECTION, INSIDE_CAROUSEL, INSIDE_SMALL_GROUP }
