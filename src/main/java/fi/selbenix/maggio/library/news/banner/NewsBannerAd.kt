/*
 * Gson reads banner ad entries into this class. shallowCompare uses full data class equality, so
 * two ads match only when id, provider and ad data are all equal.
 */
package fi.selbenix.maggio.library.news.banner

import com.google.gson.annotations.SerializedName
import fi.selbenix.maggio.library.news.NewsItem

/**
 * A feed entry with list_layout_style "ad": the ad provider's name and its own ad data.
 */
data class NewsBannerAd(
    @SerializedName("id") val id: String,
    @SerializedName("ad_provider") val adProvider: String,
    @SerializedName("ad_data") val adData: String?,
) : NewsItem() {
    override fun shallowCompare(other: NewsItem): Boolean = other == this
}
