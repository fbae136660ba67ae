/*
 * Holds the bookmarks url that Gson reads from the "url" key; it may be null.
 */
package fi.selbenix.maggio.library.bookmarks

import com.google.gson.annotations.SerializedName

data class BookmarksConfiguration(
    @SerializedName("url")
    val url: String?
)
