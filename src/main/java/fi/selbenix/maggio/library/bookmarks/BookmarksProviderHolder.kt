/*
 * Keeps the single BookmarksProvider the app uses, reachable through the enum constant or the
 * companion shortcut. Each configure call builds a new provider from its arguments and replaces
 * any earlier one. Until the first call, both getters return null, so callers must handle a
 * missing provider.
 */
package fi.selbenix.maggio.library.bookmarks

import android.content.SharedPreferences

import fi.selbenix.common.interfaces.IUrlDownloadQueue
import fi.selbenix.maggio.library.UserProfile
import fi.selbenix.maggio.library.io.AuthorizationTokenRefresher

import java.net.URL

/**
 * Set up by LibraryActivity when the app config names a bookmarks server; null otherwise.
 */
enum class BookmarksProviderHolder {
    INSTANCE;

    private var bookmarksProvider: BookmarksProvider? = null

    fun configure(
        url: URL,
        downloadQueue: IUrlDownloadQueue,
        preferences: SharedPreferences,
        userProfile: UserProfile,
        authorizationTokenRefresher: AuthorizationTokenRefresher,
    ) {
        bookmarksProvider = BookmarksProvider(url, downloadQueue, preferences, userProfile, authorizationTokenRefresher)
    }

    fun bookmarksProvider(): BookmarksProvider? = bookmarksProvider

    companion object {
        fun bookmarksProvider(): BookmarksProvider? = INSTANCE.bookmarksProvider()
    }
}
