/*
 * Turns the app's JSON configuration string into settings stored on an AppConfig, which parse
 * changes in place rather than returning a new object. parse reads app-wide colors first, then tab
 * bar typography that uses those colors, then the "news" object, then the per-tab news settings,
 * and finally settings and bottom tab bar options. News list styling is built by layering JSON
 * objects with mergeJSONDict: a tab's values override the app's "news" values, which override a
 * built-in default document, and each cell style in turn overrides a shared "common" block. Colors
 * arrive as RRGGBB or RRGGBBAA hex strings and leave as Android ARGB ints, with resource or
 * hardcoded fallbacks when a key is absent. Any exception stops parsing and is only logged, so
 * steps finished before it stay applied.
 */
package fi.selbenix.maggio.library.io

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import com.ctinsider.newsapp.R
import fi.selbenix.common.Log
import fi.selbenix.common.extensions.ifNotNullOrBlank
import fi.selbenix.maggio.library.io.model.AppConfig
import fi.selbenix.maggio.library.model.ArticleCloseMode
import fi.selbenix.maggio.library.model.CmpConfig
import fi.selbenix.maggio.library.model.LineHeightMode
import fi.selbenix.maggio.library.model.SpecialTabsConfiguration
import fi.selbenix.maggio.library.model.TabConfiguration
import fi.selbenix.maggio.library.model.TextViewStyleConfiguration
import fi.selbenix.maggio.library.news.NewsConfig
import fi.selbenix.maggio.library.news.RemoteArticlesConfig
import fi.selbenix.maggio.library.news.configuration.NewsArticlesDisplayConfiguration
import fi.selbenix.maggio.library.news.configuration.NewsListCellStyleConfiguration
import fi.selbenix.maggio.library.news.configuration.NewsListConfiguration
import fi.selbenix.maggio.library.news.configuration.NewsListDisplayConfiguration
import fi.selbenix.maggio.library.news.model.NewsOfflineDownloadMode
import fi.selbenix.maggio.library.ui.config.AppUiConfiguration
import fi.selbenix.maggio.library.ui.config.BottomTabBarConfiguration
import fi.selbenix.maggio.library.ui.config.colors.AppColorConfiguration
import fi.selbenix.maggio.library.ui.config.colors.ReaderColorConfiguration
import fi.selbenix.maggio.library.ui.config.colors.TabBarColorConfiguration
import fi.selbenix.maggio.library.ui.view.styles.TextViewStyle
import fi.selbenix.maggio.library.ui.view.styles.typefaceFromName
import java.net.URL
import org.json.JSONArray
import org.json.JSONObject

/**
 * Keeps no parsing state between calls apart from the Context, which is used only to resolve
 * fallback colors from resources; each parse call works on the AppConfig it is given.
 */
class AppConfigParser(
    private val context: Context,
) {
    /**
     * Built-in fallback for news_list_config.display_config, placed beneath the app and tab values
     * in parseNewsListConfig. Its common block supplies every key that parseCellStyle reads with a
     * throwing getter, so a merged style never lacks one; the named styles override only sizes and
     * a few colors. Styles that parseNewsDisplayConfiguration asks for but that are not listed
     * here, such as fullWidthTextCompact or smallLeftRightImageRegular, end up as the common block
     * alone. Colors follow the RRGGBB or RRGGBBAA form handled by getColorString.
     */
    private val defaultNewsListDisplayConfig =
        """{
   "display_config": {
      "list_layout_type": "single_column",
      "show_section_titles": false,
      "cell_styles": {
         "common": {
            "background_color": "ffffff",
            "section_divider_background_color": "007aff",
            "title_font_size": 18,
            "title_color": "000000",
            "title_font_name": "default-bold",
            "date_color": "999999",
            "date_font_name": "default",
            "date_font_size": 11,
            "summary_color": "333333",
            "summary_font_name": "default",
            "summary_font_size": 15,
            "kicker_color": "007aff",
            "kicker_font_name": "default-bold",
            "kicker_font_size": 12,
            "feed_title_font_name": "default-bold",
            "feed_title_color": "7f7f7f",
            "feed_title_font_size": 12,
            "byline_color": "000000",
            "byline_font_name": "default-bold",
            "byline_font_size": 12,
            "list_group_title_font_name": "default-bold",
            "list_group_title_color": "007aff",
            "list_group_title_font_size": 18,
            "list_item_title_font_name": "default-bold",
            "list_item_title_color": "000000",
            "list_item_title_font_size": 15,
            "list_item_date_font_name": "default-monospaced-digits",
            "list_item_date_color": "999999",
            "list_item_date_font_size": 14,
            "section_divider_title_font_name": "default-bold",
            "section_divider_title_color": "000000",
            "section_divider_title_font_size": 16,
            "feature_background_color": "e0e0e0",
            "status_label_font_name": "default",
            "status_label_font_size": 14,
            "status_label_color": "cf193c",
            "status_label_background_color": "00000000"
         },
         "compact": {
            "title_font_size": 16,
            "date_font_size": 11,
            "summary_font_size": 13,
            "kicker_font_size": 12,
            "byline_font_size": 12,
            "status_label_font_size": 14,
            "status_label_overlay_font_size": 13,
            "list_group_title_font_size": 10,
            "feed_title_font_size": 12,
            "list_item_title_font_size": 12,
            "list_item_date_font_size": 12,
            "section_divider_title_font_size": 16
         },
         "regular": {
            "title_font_size": 22,
            "date_font_size": 11,
            "summary_font_size": 15,
            "kicker_font_size": 12,
            "byline_font_size": 12,
            "status_label_font_size": 14,
            "status_label_overlay_font_size": 13,
            "list_group_title_font_size": 10,
            "feed_title_font_size": 12,
            "list_item_title_font_size": 12,
            "list_item_date_font_size": 12,
            "section_divider_title_font_size": 16
         },
         "bigSuperwideImage": {
            "kicker_font_size": 12,
            "title_font_size": 32,
            "summary_font_size": 18,
            "date_font_size": 12,
            "background_color": "f6f6f6"
         },
         "bigSuperwideNoImage": {
            "kicker_font_size": 12,
            "title_font_size": 32,
            "summary_font_size": 18,
            "date_font_size": 12,
            "background_color": "f6f6f6"
         },
         "bigRegularImage": {
            "kicker_font_size": 12,
            "title_font_size": 34,
            "summary_font_size": 20,
            "date_font_size": 13
         },
         "bigRegularNoImage": {
            "kicker_font_size": 12,
            "title_font_size": 34,
            "summary_font_size": 20,
            "date_font_size": 13
         },
         "bigCompactImage": {
            "kicker_font_size": 12,
            "title_font_size": 30,
            "summary_font_size": 19,
            "date_font_size": 13
         },
         "bigCompactNoImage": {
            "kicker_font_size": 12,
            "title_font_size": 30,
            "summary_font_size": 19,
            "date_font_size": 13
         },
         "smallCompact": {
            "kicker_font_size": 13,
            "title_font_size": 20,
            "summary_font_size": 16,
            "date_font_size": 13,
            "status_label_font_size": 13,
            "status_label_color": "ffffff",
            "status_label_background_color": "cf193ce6"
         },
         "smallCompactNoImage": {
            "kicker_font_size": 13,
            "title_font_size": 20,
            "summary_font_size": 16,
            "date_font_size": 13,
            "status_label_font_size": 13,
            "status_label_color": "cf193c",
            "status_label_background_color": "00000000"
         },
         "smallRegular": {
            "kicker_font_size": 13,
            "title_font_size": 21,
            "summary_font_size": 16,
            "date_font_size": 13,
            "status_label_font_size": 13,
            "status_label_color": "ffffff",
            "status_label_background_color": "cf193ce6"
         },
         "smallSuperwide": {
            "kicker_font_size": 13,
            "title_font_size": 22,
            "summary_font_size": 16,
            "date_font_size": 13,
            "status_label_font_size": 13,
            "status_label_color": "ffffff",
            "status_label_background_color": "cf193ce6"
         },
         "smallGroupItemCompact": {
            "list_item_title_font_size": 16
         },
         "smallGroupItemRegular": {
            "list_item_title_font_size": 16
         },
         "smallGroupItemSuperwide": {
            "list_item_title_font_size": 16
         },
         "featuredCompact": {
            "kicker_font_size": 12,
            "title_font_size": 27,
            "byline_font_size": 12,
            "date_font_size": 12,
            "title_color": "ffffff",
            "byline_color": "ffffffe5",
            "date_color": "ffffffb2",
            "feature_background_color": "000000",
            "status_label_color": "ffffff",
            "status_label_background_color": "cf193ce6"
         },
         "featuredRegular": {
            "kicker_font_size": 12,
            "title_font_size": 32,
            "byline_font_size": 14,
            "date_font_size": 14,
            "title_color": "ffffff",
            "byline_color": "ffffffe5",
            "date_color": "c3c3c3",
            "feature_background_color": "000000",
            "status_label_color": "ffffff",
            "status_label_background_color": "cf193ce6"
         },
         "featuredSuperwide": {
            "kicker_font_size": 12,
            "title_font_size": 32,
            "byline_font_size": 14,
            "date_font_size": 14,
            "title_color": "ffffff",
            "byline_color": "ffffffe5",
            "date_color": "c3c3c3",
            "feature_background_color": "000000",
            "status_label_color": "ffffff",
            "status_label_background_color": "cf193ce6"
         }
      }
   }
}
"""

    /**
     * Null-tolerant lookup for walking optional nesting: a null parent or a missing key both give
     * null, so chains like getJSONObject("common", getJSONObject("cell_styles", x)) need no checks
     * of their own. A key that exists but holds something other than an object still makes
     * org.json throw JSONException.
     */
    private fun getJSONObject(key: String, `object`: JSONObject?): JSONObject? {
        if (`object` == null) {
            return null
        }
        return if (`object`.has(key)) {
            `object`.getJSONObject(key)
        } else {
            null
        }
    }

    /**
     * Same null-tolerant pattern as getJSONObject, for arrays; parse uses its null result to stop
     * early when tabs_configuration is absent.
     */
    private fun getJSONArray(key: String, `object`: JSONObject?): JSONArray? {
        if (`object` == null) {
            return null
        }
        return if (`object`.has(key)) {
            `object`.getJSONArray(key)
        } else {
            null
        }
    }

    // Config colors are RRGGBB or RRGGBBAA; the latter is reordered to Android's #AARRGGBB
    private fun getColorString(key: String, `object`: JSONObject): String {
        // Starts empty, but every branch of the when below assigns it, so callers always get a
        // string beginning with '#'.
        var color = ""
        // getString throws if the key is missing, so callers check has() first or depend on merged
        // defaults supplying the key.
        val colorString = `object`.getString(key)
        val length = colorString.length
        when {
            length == 6 -> color = "#$colorString"
            // Moves the last two characters, the alpha, to the front: "cf193ce6" becomes
            // "#e6cf193c", meaning alpha e6 over red cf, green 19, blue 3c.
            length == 8 -> color = "#${colorString.subSequence(length - 2, length)}${colorString.subSequence(0, length - 2)}"
            else -> {
                // Any other length, for example a three-digit shorthand or a value that already
                // starts with '#', becomes opaque black instead of failing, and only a warning is
                // logged.
                color = "#000000"
                Log.warn("color not supported = $colorString")
            }
        }
        return color
    }

    /**
     * Returns the fallback only when the key is absent; a present key is always parsed, and
     * Color.parseColor throws IllegalArgumentException for hex it cannot read, which reaches the
     * catch in parse.
     */
    private fun getColorWithFallBack(key: String, `object`: JSONObject, defaultColorInt: Int): Int {
        return if (`object`.has(key)) {
            Color.parseColor(getColorString(key, `object`))
        } else {
            defaultColorInt
        }
    }

    /**
     * Like getColorWithFallBack but gives null for an absent key, so BottomTabBarConfiguration can
     * tell an unset color apart from any real color value.
     */
    private fun getOptColor(key: String, `object`: JSONObject): Int? {
        return if (`object`.has(key)) {
            Color.parseColor(getColorString(key, `object`))
        } else null
    }

    /**
     * Builds the article browser and paymeter settings for one tab by merging the tab's
     * news_feed_config (obj) over the app's news object (newsJson); either may be null. For the
     * three browser colors the precedence is: article_display inside the merged object, then
     * top-level keys of the merged object, then hardcoded hex defaults. Example: a tab top-level
     * tint "ff0000" and a news article_display tint "00ff00" yield green, because the merge keeps
     * both and article_display is read last.
     */
    private fun parseArticlesDisplayConfig(obj: JSONObject?, newsJson: JSONObject?): NewsArticlesDisplayConfiguration {
        // Defaults used when nothing is configured: counter hidden, zoom off, close mode
        // CLOSE_BUTTON, paymeter colors from app resources.
        var shouldShowArticleCounter = false
        var argbPaymeterBackgroundColor = context.getColor(R.color.m_paywall_meter_strip_background)
        var argbPaymeterTextColor = context.getColor(R.color.m_paywall_meter_strip_text)
        var webViewAllowUserZoom = false
        var articleCloseModeRawValue = ArticleCloseMode.CLOSE_BUTTON.value
        // Kept as hex strings until the end so each later source can simply overwrite them,
        // followed by a single Color.parseColor per color.
        var tintColor = "#000000"
        var foregroundColor = "#4A4A4A"
        var dividerColor = "#EBEBEB"
        // mergeJSONDict returns newsJson itself when obj is null, as in the call from
        // parseNewsConfig, and returns null only when both are null, in which case every default
        // above is returned.
        val mergedObject = mergeJSONDict(obj, newsJson)

        // Everything inside runs only when at least one of the two source objects exists.
        mergedObject?.let { mergedJsonObject ->

            if (mergedJsonObject.has("article_browser_tint_color")) {
                // Top-level keys are applied first so that article_display, read afterwards, can
                // override them.
                tintColor = getColorString("article_browser_tint_color", mergedJsonObject)
            }
            if (mergedJsonObject.has("article_browser_foreground_color")) {
                foregroundColor = getColorString("article_browser_foreground_color", mergedJsonObject)
            }
            if (mergedJsonObject.has("article_browser_divider_color")) {
                dividerColor = getColorString("article_browser_divider_color", mergedJsonObject)
            }

            if (mergedJsonObject.has("article_display")) {
                // Nested object whose values take priority over the top-level browser colors read
                // above.
                val article_display = mergedJsonObject.getJSONObject("article_display");
                if (article_display.has("article_close_mode")) {
                    // The config value is matched case-insensitively against ArticleCloseMode
                    // constants, e.g. "close_button" becomes CLOSE_BUTTON; an unknown name keeps
                    // the previous raw value instead of throwing.
                    articleCloseModeRawValue = article_display.getString("article_close_mode").run {
                        try {
                            ArticleCloseMode.valueOf(this.uppercase()).value
                        } catch (e: Exception) {
                            Log.warn("article_close_mode = $articleCloseModeRawValue not supported")
                            articleCloseModeRawValue
                        }
                    }
                }
                // Both the counter flag and the zoom flag default to false when their keys are
                // missing from article_display.
                shouldShowArticleCounter =
                    if (article_display.has("show_article_counter")) article_display.getBoolean("show_article_counter") else false

                webViewAllowUserZoom = article_display.optBoolean("webview_allow_user_zoom", false)

                // Paymeter colors are only read from article_display, never from the top level;
                // each keeps its resource default when its key is absent.
                argbPaymeterBackgroundColor = getColorWithFallBack("paymeter_background_color", article_display, argbPaymeterBackgroundColor)
                argbPaymeterTextColor = getColorWithFallBack("paymeter_text_color", article_display, argbPaymeterTextColor)
                // A browser color found here replaces the one taken from the top level above.
                if (article_display.has("article_browser_tint_color")) {
                    tintColor = getColorString("article_browser_tint_color", article_display)
                }
                if (article_display.has("article_browser_foreground_color")) {
                    foregroundColor = getColorString("article_browser_foreground_color", article_display)
                }
                if (article_display.has("article_browser_divider_color")) {
                    dividerColor = getColorString("article_browser_divider_color", article_display)
                }
            }
        }

        // Arguments after the three named ones are positional and must follow the order
        // NewsArticlesDisplayConfiguration declares: counter, paymeter background, paymeter text,
        // close mode, zoom.
        return NewsArticlesDisplayConfiguration(
            articleBrowserTintColor = Color.parseColor(tintColor),
            articleBrowserForegroundColor = Color.parseColor(foregroundColor),
            articleBrowserDividerColor = Color.parseColor(dividerColor),
            shouldShowArticleCounter,
            argbPaymeterBackgroundColor,
            argbPaymeterTextColor,
            articleCloseModeRawValue,
            webViewAllowUserZoom,
        )
    }

    /**
     * Deep-merges two JSON objects, with source winning over default. When either side is null the
     * other is returned as is, the same instance rather than a copy; otherwise a new object holds
     * the union of both key sets. A key whose source value is an object and that also exists in
     * default is merged recursively, so nested blocks combine field by field. Example: source
     * {"a":1,"s":{"x":2}} over default {"a":9,"b":3,"s":{"x":0,"y":4}} gives
     * {"a":1,"b":3,"s":{"x":2,"y":4}}.
     */
    private fun mergeJSONDict(source: JSONObject?, default: JSONObject?): JSONObject? {
        if (source == null && default == null) {
            return null
        }
        if (source == null) {
            return default
        }
        if (default == null) {
            return source
        }
        // Union of keys, so each key present in either object appears once in the result.
        val keys = source.keys().asSequence().toMutableSet().apply { addAll(default.keys().asSequence()) };

        val result = JSONObject()
        keys.forEach { key ->
            val value1 = if (source.has(key)) source[key] else null;
            val value2 = if (default.has(key)) default[key] else null;
            // value1 is null only when source lacks the key, so any value source does have wins,
            // even a number standing where default holds an object.
            if (value1 != null) {
                // Recursion starts only when the source value is a JSONObject and default also has
                // a value for the key.
                if (value1::class == JSONObject::class && value2 != null) {
                    result.put(key, mergeJSONDict(value1 as JSONObject, value2 as JSONObject))
                } else {
                    // Arrays and scalars are never merged: the source value replaces the default
                    // value whole.
                    result.put(key, value1)
                }
            } else {
                result.put(key, value2)
            }
        }
        return result
    }

    /**
     * Turns one fully merged cell style object into a NewsListCellStyleConfiguration. Every font
     * name, size and color is read with a throwing getter, so the object must already hold the
     * complete key set, which the built-in common block provides after merging. Each text role
     * becomes a TextViewStyleConfiguration sharing one line height mode; sizes are read as doubles
     * and narrowed to Float.
     */
    private fun parseCellStyle(`object`: JSONObject): NewsListCellStyleConfiguration {

        val backgroundColor = Color.parseColor(getColorString("background_color", `object`))
        val firstRowPaddingTop =
            `object`.optInt("first_row_padding_top", Int.MIN_VALUE) // Int.MIN_VALUE when omitted in the config

        val feedTitleFontName = `object`.getString("feed_title_font_name")
        val feedTitleFontSize = `object`.getDouble("feed_title_font_size").toFloat()
        val feedTitleColor = Color.parseColor(getColorString("feed_title_color", `object`))

        val titleFontName = `object`.getString("title_font_name")
        val titleFontSize = `object`.getDouble("title_font_size").toFloat()
        val titleColor = Color.parseColor(getColorString("title_color", `object`))

        val dateFontName = `object`.getString("date_font_name")
        val dateFontSize = `object`.getDouble("date_font_size").toFloat()
        val dateColor = Color.parseColor(getColorString("date_color", `object`))

        val summaryFontName = `object`.getString("summary_font_name")
        val summaryFontSize = `object`.getDouble("summary_font_size").toFloat()
        val summaryColor = Color.parseColor(getColorString("summary_color", `object`))

        val kickerFontName = `object`.getString("kicker_font_name")
        val kickerFontSize = `object`.getDouble("kicker_font_size").toFloat()
        val kickerColor = Color.parseColor(getColorString("kicker_color", `object`))

        val statusLabelFontName = `object`.getString("status_label_font_name")
        val statusLabelFontSize = `object`.getDouble("status_label_font_size").toFloat()
        val statusLabelColor = Color.parseColor(getColorString("status_label_color", `object`))
        val statusLabelOverlayFontSize = `object`.getDouble("status_label_font_size").toFloat()

        // Kicker uppercasing is on by default: only a present uppercase_kicker with a value other
        // than 1 turns it off, so 0 gives false while 1 or a missing key gives true.
        val shouldUppercaseKicker =
            !`object`.has("uppercase_kicker") || `object`.getInt("uppercase_kicker") == 1

        val bylineFontName = `object`.getString("byline_font_name")
        val bylineFontSize = `object`.getDouble("byline_font_size").toFloat()
        val bylineColor = Color.parseColor(getColorString("byline_color", `object`))

        val listGroupTitleFontName = `object`.getString("list_group_title_font_name")
        val listGroupTitleFontSize = `object`.getDouble("list_group_title_font_size").toFloat()
        val listGroupTitleColor = Color.parseColor(getColorString("list_group_title_color", `object`))

        val listItemDateFontName = `object`.getString("list_item_date_font_name")
        val listItemDateFontSize = `object`.getDouble("list_item_date_font_size").toFloat()
        val listItemDateColor = Color.parseColor(getColorString("list_item_date_color", `object`))

        val listItemTitleFontName = `object`.getString("list_item_title_font_name")
        val listItemTitleFontSize = `object`.getDouble("list_item_title_font_size").toFloat()
        val listItemTitleColor = Color.parseColor(getColorString("list_item_title_color", `object`))

        val sectionDividerTitleFontName = `object`.getString("section_divider_title_font_name")
        val sectionDividerTitleFontSize = `object`.getDouble("section_divider_title_font_size").toFloat()
        val sectionDividerTitleColor = Color.parseColor(getColorString("section_divider_title_color", `object`))

        // optString gives an empty string for a missing key rather than throwing, so this entry is
        // optional, unlike the font and color keys above.
        val noAccessItemAsset = `object`.optString("no_access_item_asset").ifNotNullOrBlank()

        // Only the exact string "font" selects FONT; any other value or a missing key gives
        // DEFAULT, and the chosen mode applies to every text role in this cell.
        val labelLineHeightMode = if (`object`.has("label_line_height") && `object`.getString("label_line_height") == "font") LineHeightMode.FONT else LineHeightMode.DEFAULT

        // The one line height mode chosen above is shared by all of these text styles.
        val feedTitleConfiguration = TextViewStyleConfiguration(feedTitleFontName, feedTitleFontSize, labelLineHeightMode, feedTitleColor)
        val titleConfiguration = TextViewStyleConfiguration(titleFontName, titleFontSize, labelLineHeightMode, titleColor)
        val dateConfiguration = TextViewStyleConfiguration(dateFontName, dateFontSize, labelLineHeightMode, dateColor)
        val summaryConfiguration = TextViewStyleConfiguration(summaryFontName, summaryFontSize, labelLineHeightMode, summaryColor)
        val kickerConfiguration = TextViewStyleConfiguration(kickerFontName, kickerFontSize, labelLineHeightMode, kickerColor, shouldUppercaseKicker)
        val statusLabelConfiguration = TextViewStyleConfiguration(statusLabelFontName, statusLabelFontSize, labelLineHeightMode, statusLabelColor, true)
        // The overlay variant ignores the configured status label color and always uses white.
        val statusLabelOverlayConfiguration = TextViewStyleConfiguration(statusLabelFontName, statusLabelOverlayFontSize, labelLineHeightMode, Color.WHITE, true)
        val bylineConfiguration = TextViewStyleConfiguration(bylineFontName, bylineFontSize, labelLineHeightMode, bylineColor, false)
        val listGroupTitleConfiguration = TextViewStyleConfiguration(listGroupTitleFontName, listGroupTitleFontSize, labelLineHeightMode, listGroupTitleColor)
        val listItemDateConfiguration = TextViewStyleConfiguration(listItemDateFontName, listItemDateFontSize, labelLineHeightMode, listItemDateColor)
        val listItemTitleConfiguration = TextViewStyleConfiguration(listItemTitleFontName, listItemTitleFontSize, labelLineHeightMode, listItemTitleColor)
        val sectionDividerTitleConfiguration = TextViewStyleConfiguration(sectionDividerTitleFontName, sectionDividerTitleFontSize, labelLineHeightMode, sectionDividerTitleColor, true)
        // Read after the text styles but required like them; a missing key throws JSONException.
        val sectionDividerBackgroundColor = Color.parseColor(getColorString("section_divider_background_color", `object`))
        val featureBackgroundColor = Color.parseColor(getColorString("feature_background_color", `object`))

        return NewsListCellStyleConfiguration(
            backgroundColor,
            firstRowPaddingTop,
            sectionDividerBackgroundColor,
            featureBackgroundColor,
            feedTitleConfiguration,
            titleConfiguration,
            dateConfiguration,
            summaryConfiguration,
            kickerConfiguration,
            statusLabelConfiguration,
            statusLabelOverlayConfiguration,
            listGroupTitleConfiguration,
            listItemDateConfiguration,
            listItemTitleConfiguration,
            sectionDividerTitleConfiguration,
            bylineConfiguration,
            noAccessItemAsset,
        )
    }

    /**
     * Parses one merged display_config object and returns null only when given null. Each named
     * cell style is merged over cell_styles.common before parsing, so a style lists only what
     * differs. A style that is absent altogether becomes the common block unchanged, since
     * mergeJSONDict returns the other side when one is null. If both the style and common are
     * missing, the !! below throws NullPointerException, which parse catches and logs, ending the
     * whole parse.
     */
    private fun parseNewsDisplayConfiguration(`object`: JSONObject?): NewsListDisplayConfiguration? {

        `object`?.let { jsonObject ->

            val listLayoutType = jsonObject.getString("list_layout_type")
            // Unlike the optional keys around them, list_layout_type and show_section_titles are
            // required and throw JSONException when absent; the built-in defaults provide both.
            val showSectionTitles = jsonObject.getBoolean("show_section_titles")
            // Without a configured color the list background is transparent.
            val listBackgroundColor = if (jsonObject.has("list_background_color")) Color.parseColor(
                getColorString("list_background_color", jsonObject)
            ) else Color.TRANSPARENT
            // A missing key means false.
            val displayFullWidthImages = jsonObject.optBoolean("display_full_width_images_in_small_items_single_column", false)
            val cellStylesObject = getJSONObject("cell_styles", jsonObject)
            val cellCommonObject = getJSONObject("common", cellStylesObject)
            val cellCompactStyle = getJSONObject("compact", cellStylesObject)
            // Example with the built-in defaults: compact sets title_font_size 16 and takes
            // title_color 000000 and title_font_name default-bold from common.
            val compactConfiguration = mergeJSONDict(cellCompactStyle, cellCommonObject)
            val cellRegularStyle = getJSONObject("regular", cellStylesObject)
            val regularConfiguration = mergeJSONDict(cellRegularStyle, cellCommonObject)
            val cellBigSuperwideImageStyle = getJSONObject("bigSuperwideImage", cellStylesObject)
            val bigSuperwideImageConfiguration = mergeJSONDict(cellBigSuperwideImageStyle, cellCommonObject)
            val cellBigSuperwideNoImageStyle = getJSONObject("bigSuperwideNoImage", cellStylesObject)
            val bigSuperwideNoImageConfiguration = mergeJSONDict(cellBigSuperwideNoImageStyle, cellCommonObject)
            val cellBigRegularImageStyle = getJSONObject("bigRegularImage", cellStylesObject)
            val bigRegularImageConfiguration = mergeJSONDict(cellBigRegularImageStyle, cellCommonObject)
            val cellBigRegularNoImageStyle = getJSONObject("bigRegularNoImage", cellStylesObject)
            val bigRegularNoImageConfiguration = mergeJSONDict(cellBigRegularNoImageStyle, cellCommonObject)
            val cellBigCompactImageStyle = getJSONObject("bigCompactImage", cellStylesObject)
            val bigCompactImageConfiguration = mergeJSONDict(cellBigCompactImageStyle, cellCommonObject)
            val cellBigCompactNoImageStyle = getJSONObject("bigCompactNoImage", cellStylesObject)
            val bigCompactNoImageConfiguration = mergeJSONDict(cellBigCompactNoImageStyle, cellCommonObject)
            val cellSmallCompactStyle = getJSONObject("smallCompact", cellStylesObject)
            val smallCompactConfiguration = mergeJSONDict(cellSmallCompactStyle, cellCommonObject)
            val cellSmallCompactNoImageStyle = getJSONObject("smallCompactNoImage", cellStylesObject)
            val smallCompactNoImageConfiguration = mergeJSONDict(cellSmallCompactNoImageStyle, cellCommonObject)
            val cellSmallRegularStyle = getJSONObject("smallRegular", cellStylesObject)
            val smallRegularConfiguration = mergeJSONDict(cellSmallRegularStyle, cellCommonObject)
            val cellSmallSuperwideStyle = getJSONObject("smallSuperwide", cellStylesObject)
            val smallSuperwideConfiguration = mergeJSONDict(cellSmallSuperwideStyle, cellCommonObject)
            val cellFeaturedCompactStyle = getJSONObject("featuredCompact", cellStylesObject)
            val featuredCompactConfiguration = mergeJSONDict(cellFeaturedCompactStyle, cellCommonObject)
            val cellFeaturedRegularStyle = getJSONObject("featuredRegular", cellStylesObject)
            val featuredRegularConfiguration = mergeJSONDict(cellFeaturedRegularStyle, cellCommonObject)
            val cellFeaturedSuperwideStyle = getJSONObject("featuredSuperwide", cellStylesObject)
            val featuredSuperwideConfiguration = mergeJSONDict(cellFeaturedSuperwideStyle, cellCommonObject)
            val cellSmallGroupItemCompactStyle = getJSONObject("smallGroupItemCompact", cellStylesObject)
            val smallGroupItemCompactConfiguration = mergeJSONDict(cellSmallGroupItemCompactStyle, cellCommonObject)
            val cellSmallGroupItemRegularStyle = getJSONObject("smallGroupItemRegular", cellStylesObject)
            val smallGroupItemRegularConfiguration = mergeJSONDict(cellSmallGroupItemRegularStyle, cellCommonObject)
            val cellSmallGroupItemSuperwideStyle = getJSONObject("smallGroupItemSuperwide", cellStylesObject)
            val smallGroupItemSuperwideConfiguration = mergeJSONDict(cellSmallGroupItemSuperwideStyle, cellCommonObject)
            // These styles have no entry in the built-in defaults, so unless a tab or the app
            // defines them they resolve to the common block alone.
            val cellFullWidthTextCompactStyle = getJSONObject("fullWidthTextCompact", cellStylesObject)
            val fullWidthTextCompactConfiguration = mergeJSONDict(cellFullWidthTextCompactStyle, cellCommonObject)
            val cellFullWidthTextRegularStyle = getJSONObject("fullWidthTextRegular", cellStylesObject)
            val fullWidthTextRegularConfiguration = mergeJSONDict(cellFullWidthTextRegularStyle, cellCommonObject)
            val cellFullWidthTextSuperwideStyle = getJSONObject("fullWidthTextSuperwide", cellStylesObject)
            val fullWidthTextSuperwideConfiguration = mergeJSONDict(cellFullWidthTextSuperwideStyle, cellCommonObject)
            val cellSmallLeftRightImageCompactStyle = getJSONObject("smallLeftRightImageCompact", cellStylesObject)
            val smallLeftRightImageCompactConfiguration = mergeJSONDict(cellSmallLeftRightImageCompactStyle, cellCommonObject)
            val cellSmallLeftRightImageRegularStyle = getJSONObject("smallLeftRightImageRegular", cellStylesObject)
            val smallLeftRightImageRegularConfiguration = mergeJSONDict(cellSmallLeftRightImageRegularStyle, cellCommonObject)
            val cellSmallLeftRightImageSuperwideStyle = getJSONObject("smallLeftRightImageSuperwide", cellStylesObject)
            val smallLeftRightImageSuperwideConfiguration = mergeJSONDict(cellSmallLeftRightImageSuperwideStyle, cellCommonObject)

            // Arguments are positional and must match the constructor's parameter order; since
            // every style has the same type, swapping two lines would swap their styles without a
            // compile error.
            return NewsListDisplayConfiguration(
                listLayoutType,
                listBackgroundColor,
                showSectionTitles,
                parseCellStyle(compactConfiguration!!),
                parseCellStyle(regularConfiguration!!),
                parseCellStyle(bigSuperwideImageConfiguration!!),
                parseCellStyle(bigSuperwideNoImageConfiguration!!),
                parseCellStyle(bigRegularImageConfiguration!!),
                parseCellStyle(bigRegularNoImageConfiguration!!),
                parseCellStyle(bigCompactImageConfiguration!!),
                parseCellStyle(bigCompactNoImageConfiguration!!),
                parseCellStyle(smallCompactConfiguration!!),
                parseCellStyle(smallCompactNoImageConfiguration!!),
                parseCellStyle(smallRegularConfiguration!!),
                parseCellStyle(smallSuperwideConfiguration!!),
                parseCellStyle(featuredCompactConfiguration!!),
                parseCellStyle(featuredRegularConfiguration!!),
                parseCellStyle(featuredSuperwideConfiguration!!),
                parseCellStyle(smallGroupItemCompactConfiguration!!),
                parseCellStyle(smallGroupItemRegularConfiguration!!),
                parseCellStyle(smallGroupItemSuperwideConfiguration!!),
                parseCellStyle(fullWidthTextCompactConfiguration!!),
                parseCellStyle(fullWidthTextRegularConfiguration!!),
                parseCellStyle(fullWidthTextSuperwideConfiguration!!),
                parseCellStyle(smallLeftRightImageCompactConfiguration!!),
                parseCellStyle(smallLeftRightImageRegularConfiguration!!),
                parseCellStyle(smallLeftRightImageSuperwideConfiguration!!),
                displayFullWidthImages,
            )
        }
        // Reached only when the object passed in is null; the let block above always returns.
        return null
    }

    /**
     * Chooses the entitlement list for one tab. Without an app-level NewsConfig it returns null
     * even if the tab lists entitlements. With one, a tab that has no news_feed_config or no
     * access_entitlements array inherits the app list, while a tab array replaces it entirely, so
     * an empty tab array yields an empty list rather than the app's entries.
     */
    private fun parseTabEntitlements(
        newsAppConfig: NewsConfig?,
        tabNewsFeedJson: JSONObject?,
    ): List<String>? {
        return when {
            newsAppConfig == null -> null
            tabNewsFeedJson == null -> newsAppConfig.accessEntitlements
            else -> {
                val entitlementsJson =
                    tabNewsFeedJson.optJSONArray("access_entitlements") ?: return newsAppConfig.accessEntitlements

                buildList {
                    for (i in 0 until entitlementsJson.length()) {
                        add(entitlementsJson.getString(i))
                    }
                }
            }
        }
    }

    /**
     * Tabs with these three reserved names are kept out of the normal tab list and only contribute
     * a pinning value; a null name never matches.
     */
    private fun isSpecialTab(tabName: String?): Boolean {
        val SPECIAL_TAB_NAMES = arrayListOf("_bookmarks_", "_downloads_", "_settings_")
        return SPECIAL_TAB_NAMES.contains(tabName)
    }

    /**
     * Reads tab bar metrics and title fonts from the top-level object and stores an
     * AppUiConfiguration on appConfig. It reads appConfig.colorsConfiguration, so
     * parseColorsConfiguration must run first, as parse does. Numeric keys fall back to the values
     * given inline: selection view height 2, top and bottom padding 20, title font sizes 18.
     */
    private fun parseUIConfiguration(appConfig: AppConfig, root: JSONObject) {
        val tabBarSelectionViewHeight = root.optInt("tab_bar_selection_view_height", 2)
        val tabBarViewTopPadding = root.optInt("tab_bar_view_top_padding", 20)
        val tabBarViewBottomPadding = root.optInt("tab_bar_view_bottom_padding", 20)

        val tabBarSelectedItemTitleFontName = root.optString("tab_bar_selected_item_title_font_name").ifNotNullOrBlank()
        val tabBarSelectedItemTitleFontSize = root.optDouble("tab_bar_selected_item_title_font_size", 18.0).toFloat()
        val tabBarSelectedItemTitleFontWeight = root.optString("tab_bar_selected_item_title_font_weight").ifNotNullOrBlank()

        val tabBarUnselectedItemTitleFontName = root.optString("tab_bar_unselected_item_title_font_name").ifNotNullOrBlank()
        val tabBarUnselectedItemTitleFontSize = root.optDouble("tab_bar_unselected_item_title_font_size", 18.0).toFloat()
        val tabBarUnselectedItemTitleFontWeight = root.optString("tab_bar_unselected_item_title_font_weight").ifNotNullOrBlank()

        // Tab bar titles always use the default line height mode; unlike news cells there is no
        // label_line_height key here.
        val labelLineHeightMode = LineHeightMode.DEFAULT

        // The typeface is passed as a lambda instead of a built Typeface, so creating it is left
        // to whenever TextViewStyle calls the lambda.
        val tabBarSelectedItemTitleStyle = TextViewStyle(
            { typefaceWith(tabBarSelectedItemTitleFontName, tabBarSelectedItemTitleFontWeight) },
            tabBarSelectedItemTitleFontSize, labelLineHeightMode, appConfig.colorsConfiguration.tabBarColorConfiguration.tabBarSelectedItemTitleColor, false
        )
        val tabBarUnselectedItemTitleStyle = TextViewStyle(
            { typefaceWith(tabBarUnselectedItemTitleFontName, tabBarUnselectedItemTitleFontWeight) },
            tabBarUnselectedItemTitleFontSize, labelLineHeightMode, appConfig.colorsConfiguration.tabBarColorConfiguration.tabBarUnselectedItemTitleColor, false
        )

        appConfig.appUiConfiguration = AppUiConfiguration(
            tabBarSelectionViewHeight,
            tabBarViewTopPadding,
            tabBarViewBottomPadding,
            tabBarSelectedItemTitleStyle,
            tabBarUnselectedItemTitleStyle
        )
    }

    /**
     * Picks a typeface with the font name taking priority over the weight; a null name or weight
     * counts as not set. A name goes to typefaceFromName; otherwise the weight selects a system
     * sans-serif family, e.g. weight "light" gives sans-serif-light. An unknown weight, or neither
     * value set, gives sans-serif-regular.
     */
    private fun typefaceWith(fontName: String?, fontWeight: String?): Typeface {

        return when {

            fontName != null -> typefaceFromName(fontName)

            fontWeight != null -> {
                when (fontWeight) {
                    "bold" -> Typeface.create("sans-serif-bold", Typeface.NORMAL)
                    "thin" -> Typeface.create("sans-serif-thin", Typeface.NORMAL)
                    "light" -> Typeface.create("sans-serif-light", Typeface.NORMAL)
                    "regular" -> Typeface.create("sans-serif-regular", Typeface.NORMAL)
                    else -> Typeface.create("sans-serif-regular", Typeface.NORMAL)
                }
            }

            else -> Typeface.create("sans-serif-regular", Typeface.NORMAL)
        }
    }

    /**
     * Resolves every app-wide color with its own fallback, either an app color resource or
     * transparent, then stores them as one AppColorConfiguration that also nests the tab bar and
     * reader colors. Every key is optional; only a present but malformed value throws.
     */
    private fun parseColorsConfiguration(appConfig: AppConfig, root: JSONObject) {
        // Example: without news_title_color the value comes from the
        // m_latest_issues_news_title_color resource, while "ff0000" gives opaque red.
        val newsTitleColor = getColorWithFallBack("news_title_color", root, context.getColor(R.color.m_latest_issues_news_title_color))
        val libraryTintColor = getColorWithFallBack("library_tint_color", root, context.getColor(R.color.m_default_color_accent))
        val newsBackgroundColor = getColorWithFallBack("news_background_color", root, Color.TRANSPARENT)
        val thumbnailTitleColor = getColorWithFallBack("thumbnail_title_color", root, context.getColor(R.color.m_main_latest_issues_issue_title_color))
        val libraryBackgroundColor = getColorWithFallBack("library_background_color", root, context.getColor(R.color.m_window_bg_color))
        val productBackgroundColor = getColorWithFallBack("product_background_color", root, Color.TRANSPARENT)
        val primaryButtonTextColor = getColorWithFallBack("primary_button_text_color", root, context.getColor(R.color.m_button_text))
        val primaryButtonTintColor = getColorWithFallBack("primary_button_tint_color", root, context.getColor(R.color.m_button_background))
        val purchaseButtonTextColor = getColorWithFallBack("purchase_button_text_color", root, context.getColor(R.color.m_special_button_text))
        val purchaseButtonTintColor = getColorWithFallBack("purchase_button_tint_color", root, context.getColor(R.color.m_special_button_background))
        val mainIssuesBackgroundColor = getColorWithFallBack("main_issues_background_color", root, context.getColor(R.color.m_main_latest_issues_gradient_background_2))
        val secondaryIssuesTitleColor = getColorWithFallBack("secondary_issues_title_color", root, context.getColor(R.color.m_secondary_latest_issues_title_color))
        val issueDetailBackgroundColor = getColorWithFallBack("issue_detail_background_color", root, Color.TRANSPARENT)
        val primaryButtonBackgroundColor = getColorWithFallBack("primary_button_background_color", root, Color.TRANSPARENT)
        val purchaseButtonBackgroundColor = getColorWithFallBack("purchase_button_background_color", root, Color.TRANSPARENT)
        val secondaryIssuesBackgroundColor = getColorWithFallBack("secondary_issues_background_color", root, Color.TRANSPARENT)
        val primaryButtonDisabledTextColor = getColorWithFallBack("primary_button_disabled_text_color", root, context.getColor(R.color.m_button_text))
        val purchaseButtonDisabledTextColor = getColorWithFallBack("purchase_button_disabled_text_color", root, context.getColor(R.color.m_special_button_text))
        val librarySegmentedControlTintColor = getColorWithFallBack("library_segmented_control_tint_color", root, context.getColor(R.color.m_default_color_accent))
        val primaryButtonHighlightedTextColor = getColorWithFallBack("primary_button_highlighted_text_color", root, context.getColor(R.color.m_button_text))
        val purchaseButtonHighlightedTextColor = getColorWithFallBack("purchase_button_highlighted_text_color", root, context.getColor(R.color.m_special_button_text))
        val tabBarBackgroundColor = getColorWithFallBack("tab_bar_background_color", root, context.getColor(R.color.m_tab_bar_background))
        val tabBarTintColor = getColorWithFallBack("tab_bar_tint_color", root, context.getColor(R.color.m_tab_bar_title))
        val tabBarSelectionViewColor = getColorWithFallBack("tab_bar_selection_view_color", root, context.getColor(R.color.m_tab_bar_indicator))
        val tabBarSelectedItemTitleColor = getColorWithFallBack("tab_bar_selected_item_title_color", root, context.getColor(R.color.m_tab_bar_title))
        val tabBarSelectedItemTintColor = getColorWithFallBack("tab_bar_selected_item_tint_color", root, context.getColor(R.color.m_tab_bar_indicator))
        val tabBarUnselectedItemTintColor = getColorWithFallBack("tab_bar_unselected_item_tint_color", root, context.getColor(R.color.m_tab_bar_title_unselected))
        val tabBarUnSelectedItemTitleColor = getColorWithFallBack("tab_bar_unselected_item_title_color", root, context.getColor(R.color.m_tab_bar_title_unselected))
        // Falls back to transparent, like the other background colors that have no resource
        // fallback.
        val getTabBarSelectionViewBackgroundColor = getColorWithFallBack("tab_bar_selection_view_background_color", root, Color.TRANSPARENT)
        // Gradient list rules: a missing key gives one transparent entry, an empty array gives no
        // entries, and otherwise there is one color per element.
        val mainIssuesBackgroundGradientColors = mutableListOf<Int>()
        if (root.has("main_issues_background_gradient_colors")) {
            val mainIssuesBackgroundGradientColorsJSON: JSONArray? = getJSONArray("main_issues_background_gradient_colors", root)
            val count = mainIssuesBackgroundGradientColorsJSON?.let { mainIssuesBackgroundGradientColorsJSON.length() } ?: 0
            if (count > 0) {
                for (i in 0 until count) {
                    // Elements get "#" prepended directly instead of going through getColorString,
                    // so Color.parseColor reads an eight-digit element as AARRGGBB, not in the
                    // RRGGBBAA form used elsewhere; "cf193ce6" here means alpha cf.
                    mainIssuesBackgroundGradientColors += Color.parseColor("#" + mainIssuesBackgroundGradientColorsJSON!!.getString(i))
                }
            }
        } else {
            mainIssuesBackgroundGradientColors += Color.TRANSPARENT
        }

        val tabBarColorConfiguration = TabBarColorConfiguration(
            tabBarBackgroundColor,
            tabBarTintColor,
            tabBarSelectionViewColor,
            tabBarSelectedItemTitleColor,
            tabBarSelectedItemTintColor,
            tabBarUnselectedItemTintColor,
            tabBarUnSelectedItemTitleColor,
            getTabBarSelectionViewBackgroundColor,
        )

        // Reader colors come from the nested maggio_reader object of the same root.
        val readerColorConfiguration = parseReaderColorsConfiguration(root)

        // Arguments are positional and must follow AppColorConfiguration's parameters; most are
        // plain Ints, so a swap would not be caught at compile time.
        appConfig.colorsConfiguration = AppColorConfiguration(
            newsTitleColor,
            libraryTintColor,
            newsBackgroundColor,
            thumbnailTitleColor,
            libraryBackgroundColor,
            productBackgroundColor,
            primaryButtonTextColor,
            primaryButtonTintColor,
            purchaseButtonTextColor,
            purchaseButtonTintColor,
            mainIssuesBackgroundColor,
            secondaryIssuesTitleColor,
            issueDetailBackgroundColor,
            primaryButtonBackgroundColor,
            purchaseButtonBackgroundColor,
            secondaryIssuesBackgroundColor,
            primaryButtonDisabledTextColor,
            purchaseButtonDisabledTextColor,
            librarySegmentedControlTintColor,
            primaryButtonHighlightedTextColor,
            purchaseButtonHighlightedTextColor,
            mainIssuesBackgroundGradientColors.toIntArray(),
            tabBarColorConfiguration,
            readerColorConfiguration
        )
    }

    /**
     * Only one reader color exists: active_spread_tint_color inside maggio_reader, falling back to
     * the spread selection frame resource when either the object or the key is missing.
     */
    private fun parseReaderColorsConfiguration(root: JSONObject): ReaderColorConfiguration {
        val argbActiveSpreadTintColor = if (root.has("maggio_reader") && root.getJSONObject("maggio_reader").has("active_spread_tint_color")) {
            getColorWithFallBack("active_spread_tint_color", root.getJSONObject("maggio_reader"), context.getColor(R.color.m_spread_selection_frame_color))
        } else {
            context.getColor(R.color.m_spread_selection_frame_color)
        }

        return ReaderColorConfiguration(argbActiveSpreadTintColor)
    }

    /**
     * Builds the app-level NewsConfig from the "news" object; when that object is absent,
     * newsConfig is not assigned at all.
     */
    private fun parseNewsConfig(appConfig: AppConfig, root: JSONObject?) {
        if (root == null) return
        var remoteArticlesConfig: RemoteArticlesConfig? = null
        // Remote article settings exist only when articles_base_url is present; otherwise
        // remoteArticlesConfig stays null.
        if (root.has("articles_base_url")) {
            val articlesBaseURL = root.getString("articles_base_url")
            // URL throws MalformedURLException for an address it cannot parse, which aborts the
            // whole parse through the catch in parse.
            val parsed = URL(articlesBaseURL)

            // default tabs colors, fetch from 'news' config (fallback from tab's config)
            var articlesDisplayConfiguration = parseArticlesDisplayConfig(null, root)

            // default_browser_colors overrides just the three browser colors and keeps the other
            // fields. Each color missing from it reverts to the hardcoded hex default, not to the
            // value parseArticlesDisplayConfig found just above.
            if (root.has("default_browser_colors")) {
                root.getJSONObject("default_browser_colors").let { defaultBrowserColors ->

                    var tintColor = "#000000"
                    // Same hardcoded defaults as in parseArticlesDisplayConfig.
                    var foregroundColor = "#4A4A4A"
                    var dividerColor = "#EBEBEB"

                    if (defaultBrowserColors.has("article_browser_tint_color")) tintColor =
                        getColorString("article_browser_tint_color", defaultBrowserColors)
                    if (defaultBrowserColors.has("article_browser_foreground_color")) foregroundColor =
                        getColorString("article_browser_foreground_color", defaultBrowserColors)
                    if (defaultBrowserColors.has("article_browser_divider_color")) dividerColor =
                        getColorString("article_browser_divider_color", defaultBrowserColors)

                    articlesDisplayConfiguration = NewsArticlesDisplayConfiguration(
                        Color.parseColor(tintColor),
                        Color.parseColor(foregroundColor),
                        Color.parseColor(dividerColor),
                        articlesDisplayConfiguration.showArticleCounter,
                        articlesDisplayConfiguration.paymeterBackgroundColor,
                        articlesDisplayConfiguration.paymeterTextColor,
                        articlesDisplayConfiguration.articleCloseModeRawValue,
                        articlesDisplayConfiguration.allowWebViewUserZoom
                    )
                }
            }
            remoteArticlesConfig = RemoteArticlesConfig(parsed, articlesDisplayConfiguration)
        }

        val universalLinkParserJs = root.optString("universal_link_parser_js").ifNotNullOrBlank()

        // Matched against NewsOfflineDownloadMode constants after uppercasing, so "wifi" or a
        // missing key gives WIFI; an unrecognised value logs a warning and also gives WIFI.
        val rawValue = root.optString("default_offline_download_mode", "wifi").uppercase()

        val offlineDownloadMode = try {
            NewsOfflineDownloadMode.valueOf(rawValue)
        } catch (e: Exception) {
            Log.warn("offline download mode not supported, default set to WIFI")
            NewsOfflineDownloadMode.WIFI
        }

        // A missing array gives null, while an empty array gives an empty list;
        // parseTabEntitlements hands this value to tabs that have no list of their own.
        val accessEntitlementsList = root.optJSONArray("access_entitlements")?.let { array ->
            mutableListOf<String>().apply {
                val arraySize = array.length()
                for (i in 0 until arraySize) {
                    this += array.getString(i)
                }
            }
        }
        val feedFilterFunction = root.optString("feed_filter_function").ifNotNullOrBlank()

        // Assigned before parseTabConfigs runs, which reads it for per-tab entitlements.
        appConfig.newsConfig = NewsConfig(remoteArticlesConfig, offlineDownloadMode, universalLinkParserJs, feedFilterFunction, accessEntitlementsList)
    }

    /**
     * Layers three display_config objects: the tab's over the app's news_list_config, over the
     * built-in defaults. Example: if the tab sets show_section_titles true and the app leaves it
     * out, the result is true, and a cell style the tab omits keeps the app's or default values
     * field by field. The defaults are always present, so parseNewsDisplayConfiguration never
     * receives null and the !! below holds.
     */
    private fun parseNewsListConfig(appCfgNewsJson: JSONObject?, tabNewsJson: JSONObject?): NewsListConfiguration {
        val appCfgDisplayConfigJson = getJSONObject("display_config", appCfgNewsJson)
        val tabsDisplayConfigJson = getJSONObject("display_config", tabNewsJson)
        // Parsed from the string on every call, so each merge starts from its own object;
        // mergeJSONDict may return this object itself.
        val defaultDisplayConfigJson = JSONObject(defaultNewsListDisplayConfig).getJSONObject("display_config")
        val mergeConfig = mergeJSONDict(appCfgDisplayConfigJson, defaultDisplayConfigJson)
        val tabMergeNewsConfig = mergeJSONDict(tabsDisplayConfigJson, mergeConfig)

        val listConfiguration = parseNewsDisplayConfiguration(tabMergeNewsConfig)
        return NewsListConfiguration(listConfiguration!!)
    }

    /**
     * Fills in news settings for each ordinary tab and splits the reserved tabs out.
     * appConfig.tabConfigurations must already hold one entry per element of tabsConfigJson, in
     * the same order, because index i selects the JSON for tab i. root is the app's "news" object
     * and may be null.
     */
    private fun parseTabConfigs(appConfig: AppConfig, root: JSONObject?, tabsConfigJson: JSONArray) {
        val configTabs = appConfig.tabConfigurations

        val tabsConfig = arrayListOf<TabConfiguration>()
        configTabs.forEach {
            val tab = it as TabConfiguration
            // The filtered list holds the same tab objects, so the updates made in the next loop
            // are visible through it.
            if (!isSpecialTab(tab.name)) { // filter special tab
                tabsConfig += tab
            }
        }

        // Iterates the unfiltered array so that indices stay aligned with tabsConfigJson.
        configTabs.forEachIndexed { i, tc ->
            if (tc.newsFeedConfig != null && !isSpecialTab(tc.name)) {
                // getJSONObject(i) throws if the JSON array is shorter than the tab list, which
                // ends the parse.
                val tabObject = tabsConfigJson.getJSONObject(i)

                val tabNewsFeedObject = getJSONObject("news_feed_config", tabObject)
                val tabNewsObject = getJSONObject("news_list_config", tabNewsFeedObject)
                // Looked up for each tab, though it depends only on root.
                val rootNewsListObject = getJSONObject("news_list_config", root)

                tc.newsFeedConfig?.listConfiguration = parseNewsListConfig(rootNewsListObject, tabNewsObject)

                // The tab's news_feed_config is layered over the whole news object, not only over
                // its article settings.
                tc.newsFeedConfig?.articlesDisplayConfiguration = parseArticlesDisplayConfig(tabNewsFeedObject, root)

                // Uses appConfig.newsConfig as set by parseNewsConfig, so the call order in parse
                // matters.
                tc.newsFeedConfig?.accessEntitlementsList = parseTabEntitlements(appConfig.newsConfig, tabNewsFeedObject)
            }
        }

        // Replaces the array: from here on only non-special tabs remain, in their original order.
        appConfig.tabConfigurations = tabsConfig.toTypedArray()

        // get special tabs
        val specialTabsConfig = arrayListOf<TabConfiguration>()
        configTabs.forEach {
            val tab = it as TabConfiguration
            if (isSpecialTab(tab.name)) {
                specialTabsConfig += tab
            }
        }

        // Pinning value 2 is used for any reserved tab that is not listed; when the same reserved
        // name appears twice, the later entry wins.
        var bookmarksTabPinning = 2
        var downloadsTabPinning = 2
        var settingsTabPinning = 2

        specialTabsConfig.forEach {
            when (it.name) {
                "_bookmarks_" -> bookmarksTabPinning = it.pinning
                "_downloads_" -> downloadsTabPinning = it.pinning
                "_settings_" -> settingsTabPinning = it.pinning
            }
        }

        appConfig.specialTabsConfiguration = SpecialTabsConfiguration(bookmarksTabPinning, downloadsTabPinning, settingsTabPinning)
    }

    /**
     * An explicit hide_news_download_settings wins; otherwise the value is the negation of
     * hasDedicatedNewsTabs(), evaluated after parseTabConfigs has replaced the tab list.
     */
    private fun parseSettings(appConfig: AppConfig, root: JSONObject) {
        if (root.has("hide_news_download_settings")) {
            appConfig.shouldHideNewsDownloadSettings = root.getBoolean("hide_news_download_settings")
        } else {
            appConfig.shouldHideNewsDownloadSettings = !appConfig.hasDedicatedNewsTabs()
        }

        // Pass 3rd party CMP configuration
        appConfig.externalCmpConfig = CmpConfig.fromConfig(appConfig.externalCmpConfigJson)
    }

    /**
     * A missing bottom_tab_bar_configuration gives BottomTabBarConfiguration.defaultConfig(); when
     * the object exists, each field inside it is optional and stays null if absent rather than
     * taking default values.
     */
    private fun parseUiSettings(appConfig: AppConfig, root: JSONObject) {
        if (root.has("bottom_tab_bar_configuration")) {
            val tabBarConfig = root.getJSONObject("bottom_tab_bar_configuration")
            val activeIconColor = getOptColor("active_icon_color", tabBarConfig)
            val inactiveIconColor = getOptColor("inactive_icon_color", tabBarConfig)
            val fontName = tabBarConfig.optString("font_name").ifNotNullOrBlank()
            // Read as a Double and narrowed to Float only when present.
            val fontSize = if (tabBarConfig.has("font_size")) tabBarConfig.getDouble("font_size") else null
            val separatorColor = getOptColor("separator_color", tabBarConfig)

            val bottomTabBarConfig =
                BottomTabBarConfiguration(
                    activeIconColor,
                    inactiveIconColor,
                    fontName,
                    fontSize?.toFloat(),
                    separatorColor,
                )
            appConfig.bottomTabBarConfiguration = bottomTabBarConfig
        } else {
            appConfig.bottomTabBarConfiguration = BottomTabBarConfiguration.defaultConfig()
        }
    }

    /**
     * Entry point. Steps run in a fixed order because later ones read what earlier ones stored on
     * appConfig: UI config reads tab bar colors, tab parsing reads newsConfig, and settings run
     * after the tab list has been filtered. Malformed JSON or any thrown error is caught and
     * logged, so callers get no signal of failure and appConfig may be only partly updated.
     */
    fun parse(json: String, appConfig: AppConfig) {
        try {
            val root = JSONObject(json)

            // Parse colors for whole app
            parseColorsConfiguration(appConfig, root)

            // parse font for whole app
            parseUIConfiguration(appConfig, root)

            // newsJson may be null; parseNewsConfig then assigns nothing and parseTabConfigs
            // merges tab settings over the built-in defaults only.
            val newsJson = getJSONObject("news", root)
            // Without tabs_configuration the method stops here, so news config, tab configs,
            // settings and bottom tab bar settings are not assigned, even though colors and UI
            // config already are.
            val tabsJson = getJSONArray("tabs_configuration", root) ?: return

            // parse news config
            parseNewsConfig(appConfig, newsJson)

            // Parse tab configurations
            parseTabConfigs(appConfig, newsJson, tabsJson)

            parseSettings(appConfig, root)

            parseUiSettings(appConfig, root)
        } catch (e: Exception) {
            // Exceptions are only logged; nothing is rethrown to the caller.
            Log.error(e)
        }
    }
}
