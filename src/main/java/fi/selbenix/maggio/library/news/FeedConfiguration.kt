package fi.selbenix.maggio.library.news

import com.google.gson.annotations.SerializedName

/** The feed's own "configuration" object. */
class FeedConfiguration(
    @SerializedName("css_for_full_html_content") val cssForFullHtmlContent: String? = null,
)
