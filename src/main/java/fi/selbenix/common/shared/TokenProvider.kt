/*
 * Declares how to get an access token asynchronously. Callers say why a token is needed, as a
 * RequestReason that may carry the content's UUID, and which feature triggered the request. The
 * token string comes back through the callback.
 */
package fi.selbenix.common.shared

import java.util.UUID

interface TokenProvider {
    val hasToken: Boolean

    sealed class RequestReason {
        class NoToken(val contentId: UUID? = null) : RequestReason()
        object NoAccess : RequestReason()
        class NoEntitlements(val contentId: UUID? = null) : RequestReason()
    }

    @Suppress("unused")
    enum class TokenRequestTrigger {
        BOOK_DOWNLOAD,
        USER_RATINGS_POST,
        USER_RATINGS_GET,
        READING_LIST_SYNC,
        READING_POSITION_OPERATION,
        READ_BOOKS_LIST_SYNC,
        EDITION_DOWNLOAD,
        RECOMMENDATIONS,
        PLAYLISTS,
    }

    fun token(reason: RequestReason, trigger: TokenRequestTrigger, callback: (String) -> Unit)
}
