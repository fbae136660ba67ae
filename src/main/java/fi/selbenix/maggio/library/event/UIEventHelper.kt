/*
 * Turns user interface actions into named analytics events and writes each one through
 * LibraryAnalytics. Each function builds an Event from a fixed name and adds attributes such as
 * tab, section, URL or sharing service. For article-related actions it also adds article
 * parameters.
 */
package fi.selbenix.maggio.library.event

import android.content.SharedPreferences
import androidx.core.content.edit
import com.fasterxml.jackson.databind.ObjectMapper
import fi.selbenix.common.analytics.Event
import fi.selbenix.maggio.library.news.NewsArticle
import fi.selbenix.maggio.library.news.analytics.libraryEventWithArticleParameters

private const val ARTICLE_EXTERNAL_LINK_OPENED = "Article: external link opened"
private const val ATTRIBUTE_GESTURE = "Gesture"
private const val ATTRIBUTE_SECTION = "Section"
private const val ATTRIBUTE_SHARING_SERVICE = "SharingService"
private const val ATTRIBUTE_TAB_IDENTIFIER = "TabIdentifier"
private const val DID_NAVIGATE_TO_APP_TAB = "Did navigate to app tab"
private const val FIRST_LAUNCH = "First launch"
private const val SECTION_FRONT_OPEN_EVENT = "Section front: open"
private const val SECTION_MENU_OPEN = "Section menu: open"
private const val SETTINGS_EXTERNAL_LINK_TAPPED_EVENT = "Settings: external link tapped"
private const val SHARE_SHEET_OPEN_EVENT = "Share sheet: open"
private const val SHARE_SHEET_SHARE_ARTICLE_EVENT = "Share sheet: share article"

fun onArticleShared(sharingService: String, article: NewsArticle?) {
    val event = Event.create(SHARE_SHEET_SHARE_ARTICLE_EVENT)
        .withAttribute(ATTRIBUTE_SHARING_SERVICE, sharingService)
    // Without an article, the event carries only the sharing service.
    LibraryAnalytics.write(
        if (article != null) event.libraryEventWithArticleParameters(article) else event
    )
}

fun onDidNavigateToAppTab(tabIdentifier: String) {
    LibraryAnalytics.write(Event.create(DID_NAVIGATE_TO_APP_TAB).withAttribute(ATTRIBUTE_TAB_IDENTIFIER, tabIdentifier))
}

fun onLinkClickedFromArticle(url: String, article: NewsArticle) {
    LibraryAnalytics.write(
        Event.create(ARTICLE_EXTERNAL_LINK_OPENED)
            .withAttribute("URL", url)
            .libraryEventWithArticleParameters(article)
    )
}

fun onSectionFrontOpen(gesture: Gesture, tabIdentifier: String, sectionName: String, sectionAnalyticsData: String?) {
    var event = Event.create(SECTION_FRONT_OPEN_EVENT)
        .withAttribute(ATTRIBUTE_GESTURE, gesture.value)
        .withAttribute(ATTRIBUTE_TAB_IDENTIFIER, tabIdentifier)
        .withAttribute(ATTRIBUTE_SECTION, sectionName)

    // The section data is a JSON object whose entries become prefixed attributes, so {"id":5} adds
    // section.analytics_data.id = 5. JSON null yields no extra attributes, and text that fails to
    // parse makes readValue throw before any event is written.
    sectionAnalyticsData?.let {
        (ObjectMapper().readValue(it, HashMap::class.java) as Map<*, *>?)
            ?.forEach { entry ->
                val key = entry.key
                // Non-string keys are skipped. The returned event is stored back in the var so
                // that attributes accumulate.
                if (key is String) {
                    event = event.withAttribute("section.analytics_data.$key", entry.value)
                }
            }
    }
    LibraryAnalytics.write(event)
}

fun onSectionMenuOpen() {
    LibraryAnalytics.write(Event.create(SECTION_MENU_OPEN))
}

fun onSettingsExternalLinkTapped(url: String) {
    LibraryAnalytics.write(Event.create(SETTINGS_EXTERNAL_LINK_TAPPED_EVENT).withAttribute("URL", url))
}

fun onShareSheetOpen(article: NewsArticle) {
    LibraryAnalytics.write(Event.create(SHARE_SHEET_OPEN_EVENT).libraryEventWithArticleParameters(article))
}

fun registerFirstLaunchIfNeeded(sharedPreferences: SharedPreferences) {
    // Only the presence of the key counts, not its value. The event is written before the flag is
    // saved, and once the flag is stored, later calls emit nothing.
    if (!sharedPreferences.contains(FIRST_LAUNCH)) {
        LibraryAnalytics.write(Event.create(FIRST_LAUNCH))
        sharedPreferences.edit { putBoolean(FIRST_LAUNCH, true) }
    }
}
