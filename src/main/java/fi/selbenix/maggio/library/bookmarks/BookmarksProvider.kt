package fi.selbenix.maggio.library.bookmarks

import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import fi.selbenix.common.Log
import fi.selbenix.common.interfaces.IUrlDownloadQueue
import fi.selbenix.common.urldownload.URLDownload
import fi.selbenix.editions.internal.catalog.IssueCatalogHolder
import fi.selbenix.maggio.library.UserProfile
import fi.selbenix.maggio.library.io.AuthorizationTokenRefresher
import fi.selbenix.maggio.reader.bookmarks.BookmarksGateway

import java.net.URL

/**
 * The signed-in user's issue page bookmarks on the bookmarks server: a GET of the URL gives the
 * list as JSON, a POST of {"remove": {issue_uuid, page_number}} removes one and one of {"add":
 * {issue_uuid, page_number, description}} adds one; both are answered with the list. A 401
 * refreshes the authorization once and tries again. The last list is kept in shared preferences.
 * It is also the reader's bookmarks gateway: its page numbers are 1-based, the reader's indexes
 * 0-based.
 */
class BookmarksProvider(
    private val url: URL,
    private val downloadQueue: IUrlDownloadQueue,
    private val preferences: SharedPreferences,
    private val userProfile: UserProfile,
    private val authorizationTokenRefresher: AuthorizationTokenRefresher,
) : BookmarksGateway {
    private val gson = Gson()
    private val mainHandler = Handler(Looper.getMainLooper())

    val lastBookmarks: List<Bookmark>?
        get() = preferences.getString(LAST_BOOKMARKS_KEY, null)?.let { parse(it) }

    fun refresh() {
        load { }
    }

    /**
     * completion gets the list, or null when it could not be had; on the main thread.
     */
    fun load(completion: (List<Bookmark>?) -> Unit) {
        request(null, true) { download ->
            val bookmarks = download?.let { parse(String(it.downloadedBytes ?: ByteArray(0), Charsets.UTF_8)) }
            if (bookmarks != null) {
                preferences.edit().putString(LAST_BOOKMARKS_KEY, gson.toJson(bookmarks)).apply()
            }
            completion(bookmarks)
        }
    }

    fun removeBookmark(pageNumber: Int, issueUuid: String, completion: (Boolean) -> Unit) {
        val body = gson.toJson(mapOf("remove" to mapOf("issue_uuid" to issueUuid, "page_number" to pageNumber)))
        change(body, lastBookmarks?.filterNot { it.issueUuid == issueUuid && it.pageNumber == pageNumber }, completion)
    }

    fun addBookmark(pageNumber: Int, issueUuid: String, description: String, completion: (Boolean) -> Unit) {
        val body = gson.toJson(mapOf("add" to mapOf("issue_uuid" to issueUuid, "page_number" to pageNumber, "description" to description)))
        change(body, (lastBookmarks ?: emptyList()) + Bookmark(description, issueUuid, pageNumber, null), completion)
    }

    /**
     * The changed list is kept at once, so the reader's marks follow; the server's answer replaces
     * it, and a failure puts the old one back.
     */
    private fun change(body: String, changed: List<Bookmark>?, completion: (Boolean) -> Unit) {
        val old = preferences.getString(LAST_BOOKMARKS_KEY, null)
        changed?.let { preferences.edit().putString(LAST_BOOKMARKS_KEY, gson.toJson(it)).apply() }
        request(body, true) { download ->
            val answer = download?.let { parse(String(it.downloadedBytes ?: ByteArray(0), Charsets.UTF_8)) }
            when {
                download == null -> preferences.edit().putString(LAST_BOOKMARKS_KEY, old).apply()
                answer != null -> preferences.edit().putString(LAST_BOOKMARKS_KEY, gson.toJson(answer)).apply()
            }
            completion(download != null)
        }
    }

    override fun bookmarkedPages(issueID: String): Set<Int> =
        lastBookmarks.orEmpty().filter { it.issueUuid == issueID }.map { it.pageNumber - 1 }.toSet()

    override fun setBookmarked(issueID: String, pageIndex: Int, bookmarked: Boolean) {
        if (bookmarked) {
            val name = IssueCatalogHolder.issueCatalog?.allIssues()?.firstOrNull { it.guid == issueID }?.name ?: issueID
            addBookmark(pageIndex + 1, issueID, name) { }
        } else {
            removeBookmark(pageIndex + 1, issueID) { }
        }
    }

    private fun request(body: String?, mayRefresh: Boolean, completion: (URLDownload?) -> Unit) {
        val authorization = userProfile.authorization
        if (authorization == null) {
            completion(null)
            return
        }
        val download = downloadQueue.urlDownloadFactory.downloadToMemory(url)
        download.setRequestHeader("Authorization", authorization)
        if (body != null) {
            download.requestMethod = URLDownload.RequestMethod.POST
            download.setRequestHeader("Content-Type", "application/json")
            download.bytesToUpload = body.toByteArray(Charsets.UTF_8)
        }
        download.setListener(object : URLDownload.Listener() {
            override fun onCompletion(download: URLDownload, success: Boolean, error: Exception?) {
                mainHandler.post {
                    when {
                        success && download.httpStatusCode == 200 -> completion(download)
                        download.httpStatusCode == 401 && mayRefresh ->
                            authorizationTokenRefresher.refresh { refreshed ->
                                if (refreshed) request(body, false, completion) else completion(null)
                            }
                        else -> {
                            Log.warn("Bookmarks request failed, HTTP status ${download.httpStatusCode}")
                            completion(null)
                        }
                    }
                }
            }
        })
        downloadQueue.queueDownload(download)
    }

    private fun parse(json: String): List<Bookmark>? = try {
        gson.fromJson<List<Bookmark>>(json, object : TypeToken<List<Bookmark>>() {}.type)
    } catch (e: Exception) {
        Log.error("Could not parse bookmarks", e)
        null
    }

    private companion object {
        const val LAST_BOOKMARKS_KEY = "fi.selbenix.maggio.library.bookmarks.BookmarksProvider.LAST_BOOKMARKS"
    }
}
