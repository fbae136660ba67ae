/*
 * Maps the config strings for closing an article onto constants through value.
 */
package fi.selbenix.maggio.library.model

/**
 * How an article is closed; value is the raw config string.
 */
enum class ArticleCloseMode(val value: String) {
    CLOSE_BUTTON("close_button"),
    SECTION_NAME("section_name"),
}
