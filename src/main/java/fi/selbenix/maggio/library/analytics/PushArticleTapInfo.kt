package fi.selbenix.maggio.library.analytics

/**
 * The article a tapped push notification named, and whether it could be opened.
 */
data class PushArticleTapInfo(
    val publisherItemId: String,
    val success: Boolean,
)
