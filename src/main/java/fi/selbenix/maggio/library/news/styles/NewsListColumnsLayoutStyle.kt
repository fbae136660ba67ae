/*
 * Column modes read by shouldUseSingleColumnLayout.
 */
package fi.selbenix.maggio.library.news.styles

/** The display config's list_layout_type; ADAPTIVE uses one column on narrow screens. */
enum class NewsListColumnsLayoutStyle {
    SINGLE_COLUMN,
    MULTI_COLUMN,
    ADAPTIVE
}
