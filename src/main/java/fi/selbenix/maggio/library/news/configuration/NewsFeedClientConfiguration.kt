/*
 * Describes one news feed for the client. Gson fills the annotated fields from JSON, while the
 * entitlements, article display and list settings are vars assigned afterwards. The class is also
 * Parcelable: writeToParcel and the Parcel constructor must handle the fields in the same order,
 * and nested configurations travel as their own Parcelables.
 */
package fi.selbenix.maggio.library.news.configuration

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class NewsFeedClientConfiguration(
    @SerializedName("url") val url: String,
    @SerializedName("free_full_article_access") val _freeFullArticleAccess: Boolean?,
    @SerializedName("embedded_title") val embeddedTitle: String?,
    @SerializedName("section_id_filter") val sectionIdFilter: String?,
    @SerializedName("ad_slot_identifier") val adSlotIdentifier: String?,
    @SerializedName("merge") val mergeConfig: NewsFeedMergeConfiguration?,
    var accessEntitlementsList: List<String>?,
    var articlesDisplayConfiguration: NewsArticlesDisplayConfiguration?,
    var listConfiguration: NewsListConfiguration? = null
) : Parcelable {
    /**
     * A missing JSON flag counts as false, so free full access must be granted explicitly.
     */
    val freeFullArticleAccess: Boolean
        get() = _freeFullArticleAccess ?: false

    constructor(`in`: Parcel) : this(
        url = `in`.readString()!!,
        _freeFullArticleAccess = `in`.readValue(Boolean::class.java.classLoader) as? Boolean,
        embeddedTitle = `in`.readString(),
        sectionIdFilter = `in`.readString(),
        adSlotIdentifier = `in`.readString(),
        mergeConfig = `in`.readParcelable(NewsFeedMergeConfiguration::class.java.classLoader),
        accessEntitlementsList = `in`.createStringArrayList(),
        articlesDisplayConfiguration = `in`.readParcelable(
            NewsArticlesDisplayConfiguration::class.java.classLoader
        ),
        listConfiguration = `in`.readParcelable(NewsListConfiguration::class.java.classLoader)
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(url)
        // This writes the defaulted value, so a null _freeFullArticleAccess comes back from the
        // parcel as false rather than null.
        dest.writeValue(freeFullArticleAccess)
        dest.writeString(embeddedTitle)
        dest.writeString(sectionIdFilter)
        dest.writeString(adSlotIdentifier)
        dest.writeParcelable(mergeConfig, flags)
        // A null list is written as a marker that createStringArrayList turns back into null,
        // which keeps an absent entitlements list distinct from an empty one.
        dest.writeStringList(accessEntitlementsList)
        dest.writeParcelable(articlesDisplayConfiguration, flags)
        dest.writeParcelable(listConfiguration, flags)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<NewsFeedClientConfiguration> {
        override fun createFromParcel(source: Parcel) = NewsFeedClientConfiguration(source)
        override fun newArray(size: Int) = arrayOfNulls<NewsFeedClientConfiguration>(size)
    }
}
