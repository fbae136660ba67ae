/*
 * Each function writes one named analytics event through LibraryAnalytics; the offline setting
 * event also carries the chosen mode.
 */
package fi.selbenix.maggio.library.ui

import fi.selbenix.common.analytics.Event
import fi.selbenix.maggio.library.event.LibraryAnalytics
import fi.selbenix.maggio.library.news.model.NewsOfflineDownloadMode

/** Analytics events of the settings page. */
object SettingsPageAnalyticsHelper {
    /**
     * JvmStatic lets Java callers call these functions as static methods.
     */
    @JvmStatic
    fun onUserOpenedSettings() = LibraryAnalytics.write(Event.create("Opened settings"))

    @JvmStatic
    fun onUserTouchedLoginButton() = LibraryAnalytics.write(Event.create("Touched login button"))

    @JvmStatic
    fun onUserTouchedLogoutButton() = LibraryAnalytics.write(Event.create("Touched logout button"))

    @JvmStatic
    fun onPrivacyPolicyConsentButtonTapped() = LibraryAnalytics.write(Event.create("Tapped privacy policy consent button"))

    @JvmStatic
    fun onOfflineDownloadSettingChanged(mode: NewsOfflineDownloadMode) =
        LibraryAnalytics.write(Event.create("Changed offline download setting").withAttribute("Mode", mode.name))
}
