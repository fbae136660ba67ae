/*
 * Cell layout styles for an article, parsed from lowercase strings.
 */
package fi.selbenix.maggio.library.news.styles

/**
 * An article's list_layout_style. Unknown and missing values are SMALL; NONE hides the article.
 */
enum class NewsListCellLayoutStyle {
    BIG,
    SMALL,
    FEATURED,
    SMALL_GROUP_ITEM,
    FULL_WIDTH_TEXT,
    NONE;

    companion object {
        /**
         * Matching is exact and case-sensitive, so "Big" and null both give SMALL.
         */
        fun fromString(value: String?): NewsListCellLayoutStyle = when (value) {
            "big" -> BIG
            "featured" -> FEATURED
            "small_group_item" -> SMALL_GROUP_ITEM
            "full_width_text" -> FULL_WIDTH_TEXT
            "none" -> NONE
            else -> SMALL
        }
    }
}
