/*
 * Three offline download modes, with values running 0 to 2 in declaration order.
 */
package fi.selbenix.maggio.library.news.model

/**
 * When feed articles and their assets are cached for offline reading; parsed by constant name.
 * value is the index of the mode's button in the settings toggle.
 */
enum class NewsOfflineDownloadMode(val value: Int) {
    NEVER(0),
    WIFI(1),
    ALWAYS(2)
}
