/*
 * Models one bookmark that Gson maps to and from JSON, where each serialized name gives the
 * snake_case key for its field.
 */
package fi.selbenix.maggio.library.bookmarks

import com.google.gson.annotations.SerializedName
import java.net.URL

data class Bookmark(
    @SerializedName("description")
    val description: String,
    @SerializedName("issue_uuid")
    val issueUuid: String,
    @SerializedName("page_number")
    val pageNumber: Int,
    @SerializedName("thumbnail_url")
    val thumbnailUrl: URL?
) {
    // A bookmark is identified by its issue and page only
    override fun equals(other: Any?): Boolean {
        if (other == null) {
            return false
        }
        if (other !is Bookmark) {
            return false
        }
        return issueUuid == other.issueUuid && pageNumber == other.pageNumber
    }

    override fun hashCode(): Int {
        // Uses the same two fields as equals, so equal bookmarks hash alike; for example, a uuid
        // hash of 10 and page 3 give 10 * 31 + 3 = 313.
        return issueUuid.hashCode() * 31 + pageNumber
    }
}
