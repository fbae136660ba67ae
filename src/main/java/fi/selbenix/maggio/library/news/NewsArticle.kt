/*
 * Holds one feed article as read by Gson, plus app state that Gson skips. The getters and
 * functions derive typed values from raw strings: layout style, image position, UUID, analytics
 * text and ARGB colours through parseColor. The JSON constructor builds a separate instance with
 * NewsFeedParser, copies it into this one, then fills rawValues. contentHTMLDocument can only be
 * cleared from outside, which changes what shouldBeLoadedFromExternalUrl and isContentless return.
 */
package fi.selbenix.maggio.library.news

import android.graphics.Color
import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName
import fi.selbenix.maggio.library.news.model.NewsAsset
import fi.selbenix.maggio.library.news.model.NewsPhoto
import fi.selbenix.maggio.library.news.model.NewsThumbnailCrop
import fi.selbenix.maggio.library.news.styles.NewsListCellLayoutStyle
import fi.selbenix.maggio.library.paywall.NewsFeedAccessConfig
import org.json.JSONObject
import java.net.URL
import java.util.Date
import java.util.UUID

/**
 * A feed article, filled by Gson from the feed's snake_case keys. Transient fields are app state.
 */
class NewsArticle() : NewsItem() {

    /**
     * Gson does not set this directly; imagePosition reads it from image_position.
     */
    enum class ImagePosition { TOP, LEFT, RIGHT }

    /**
     * Gson maps the feed's lowercase strings to these constants through SerializedName.
     */
    enum class MeteredPaywallAccess {
        @SerializedName("free") FREE,
        @SerializedName("metered") METERED,
        @SerializedName("no_access") NO_ACCESS
    }

    /** A lone article as served by the remote articles endpoint. */
    constructor(json: JSONObject) : this() {
        // Gson always creates a new object, so the parsed result is copied into this one field by
        // field below.
        val parsed = NewsFeedParser.singleArticleGson().fromJson(json.toString(), NewsArticle::class.java)
        // Copies every declared field by reflection, private and transient ones included, and this
        // also writes the vals.
        NewsArticle::class.java.declaredFields.forEach { it.isAccessible = true; it.set(this, it.get(parsed)) }
        // Must come after the copy, which would otherwise overwrite rawValues with the parsed
        // instance's null. The article is wrapped in an articles array because parseRawArticleList
        // reads a list.
        rawValues = NewsFeedParser.parseRawArticleList("{\"articles\":[$json]}").first()
    }

    /**
     * Gson builds articles through the no-argument constructor, so these initial values stay when
     * a key is absent.
     */
    @SerializedName("id") val id: String? = null
    /**
     * Parsed by uuid(); a malformed string makes UUID.fromString throw.
     */
    @SerializedName("uuid") private val uuidString: String? = null
    @SerializedName("publisher_analytics_id") private val publisherAnalyticsIdString: String? = null
    @SerializedName("title") val title: String? = null
    @SerializedName("kicker") val kicker: String? = null
    @SerializedName("summary") val headlineSummary: String? = null
    @SerializedName("byline") val byline: String? = null
    @SerializedName("date") val date: Date? = null
    @SerializedName("updated_date") val updatedDate: Date? = null
    @SerializedName("list_image_url") val listImageUrl: String? = null
    /**
     * 0 when the feed gives no size.
     */
    @SerializedName("list_image_width") val imageWidth: Int = 0
    @SerializedName("list_image_height") val imageHeight: Int = 0
    @SerializedName("thumbnail_crop") val thumbnailCrop: NewsThumbnailCrop? = null
    @SerializedName("use_raw_list_image_url") val useRawListImageUrl: Boolean? = null
    @SerializedName("image_crop") val imageCrop: NewsImageCrop? = null
    /**
     * Matched case-insensitively by imagePosition.
     */
    @SerializedName("image_position") private val imagePositionString: String? = null
    @SerializedName("status_label") val statusLabel: String? = null
    /**
     * The colour strings are parsed again on each call of their getters.
     */
    @SerializedName("status_label_color") private val statusLabelColorString: String? = null
    @SerializedName("kicker_color") private val kickerColorString: String? = null
    /**
     * Readable as text as well as through backgroundColor().
     */
    @SerializedName("background_color") val backgroundColorString: String? = null
    @SerializedName("section_title") val sectionTitle: String? = null
    @SerializedName("list_group_title") val listGroupTitle: String? = null
    @SerializedName("collection_header_title") val collectionTitle: String? = null
    @SerializedName("collection_header_subtitle") val collectionSubtitle: String? = null
    @SerializedName("collection_header_icon_asset") val collectionIconAsset: String? = null
    @SerializedName("list_layout_style") val listLayoutStyle: String? = null
    /**
     * FREE when the key is missing.
     */
    @SerializedName("metered_paywall") val meteredPaywallAccess: MeteredPaywallAccess = MeteredPaywallAccess.FREE
    @SerializedName("children") val children: List<NewsArticle>? = null
    @SerializedName("share_link_url") val shareLinkUrl: String? = null
    @SerializedName("swipe_disabled") val swipeDisabled: Boolean = false
    @SerializedName("external_browser_url") val externalBrowserUrl: URL? = null
    @SerializedName("content_url") var contentExternalUrl: URL? = null
    /**
     * From outside, only clearContentHTMLDocument changes it.
     */
    @SerializedName("content_html_document") var contentHTMLDocument: ByteArray? = null
        private set
    @SerializedName("photos") val photoGalleries: List<List<NewsPhoto>>? = null
    @SerializedName("assets") val assets: List<NewsAsset>? = null
    /**
     * The feed gives either a string or an object here; analyticsData turns both into text.
     */
    @SerializedName("analytics_data") private val analyticsDataJson: JsonElement? = null
    @SerializedName("impression_beacons") val impressionBeacons: List<String>? = null

    /** The untyped values of the feed entry, set by NewsFeedParser. */
    @Transient var rawValues: Map<String, Any?>? = null
    /**
     * Gson skips transient fields, but the JSON constructor copies them.
     */
    @Transient var assetsTriedToDownload = false
    @Transient var requiredImagesForHtmlTriedToDownload = false
    @Transient var newsFeedAccessConfig: NewsFeedAccessConfig? = null

    /** The analytics_data value as JSON text, whether the feed gives it as a string or an object. */
    val analyticsData: String?
        get() = analyticsDataJson?.takeIf { !it.isJsonNull }?.let { if (it.isJsonPrimitive) it.asString else it.toString() }

    /**
     * Parsed again on every read.
     */
    val listLayoutStyleType: NewsListCellLayoutStyle
        get() = NewsListCellLayoutStyle.fromString(listLayoutStyle)

    /**
     * Unknown or missing positions give TOP; "left" and "LEFT" both give LEFT.
     */
    val imagePosition: ImagePosition
        get() = ImagePosition.values().firstOrNull { it.name.equals(imagePositionString, true) } ?: ImagePosition.TOP

    // Articles without a uuid get one derived from their id.
    fun uuid(): UUID = uuidString?.let { UUID.fromString(it) } ?: UUID.nameUUIDFromBytes((id ?: "").toByteArray())

    /**
     * Falls back to id when the feed gives no publisher id.
     */
    fun publisherAnalyticsId(): String? = publisherAnalyticsIdString ?: id

    fun clearContentHTMLDocument() {
        contentHTMLDocument = null
    }

    /**
     * Inline HTML takes precedence: the URL is used only while there is no document.
     */
    fun shouldBeLoadedFromExternalUrl() = contentHTMLDocument == null && contentExternalUrl != null

    /** Nothing to show in the article view: no HTML, no content URL and no browser URL. */
    fun isContentless() = contentHTMLDocument == null && contentExternalUrl == null && externalBrowserUrl == null

    /**
     * Empty gallery lists do not count; one non-empty gallery or any asset does.
     */
    fun hasDownloadableAssets() = !assets.isNullOrEmpty() || photoGalleries.orEmpty().any { it.isNotEmpty() }

    /** Colours are RRGGBB or RRGGBBAA hex; 0 when unset or malformed. */
    fun statusLabelColor(): Int = parseColor(statusLabelColorString)

    fun kickerColor(): Int = parseColor(kickerColorString)

    fun backgroundColor(): Int = parseColor(backgroundColorString)

    /** The status label colour with full alpha, or the default when the article sets none. */
    fun nonTransparentStatusLabelColor(default: Int): Int =
        if (statusLabelColorString == null) default else statusLabelColor() or 0xff000000.toInt()

    /**
     * Equal only when the UUIDs and all raw values match, so any changed feed value makes the
     * items differ.
     */
    override fun shallowCompare(other: NewsItem): Boolean =
        other is NewsArticle && other.uuid() == uuid() && other.rawValues == rawValues

    private fun parseColor(hex: String?): Int {
        // A leading # is optional.
        val digits = hex?.removePrefix("#") ?: return 0
        return try {
            when (digits.length) {
                // Example: "112233" gives the opaque colour 0xFF112233.
                6 -> Color.parseColor("#$digits")
                // The feed's RRGGBBAA is reordered into the AARRGGBB that Color.parseColor reads.
                // Example: "11223380" becomes "#80112233".
                8 -> Color.parseColor("#" + digits.substring(6) + digits.substring(0, 6))
                else -> 0
            }
        } catch (e: IllegalArgumentException) {
            // Non-hex digits make Color.parseColor throw, which gives 0;
            // nonTransparentStatusLabelColor turns that 0 into opaque black.
            0
        }
    }
}
