/*
 * Maps a URL string from the page to an action by exact match. Any other string, including ones
 * with a query or different case, gives UNKNOWN.
 */
package fi.selbenix.maggio.library.localnews

class LocalNewsEditorWebViewCallbacks private constructor() {

    enum class Callback {
        CLOSE_VIEW,
        OPEN_EDITOR,
        UNKNOWN,
    }

    companion object {
        fun onCallback(callback: String): Callback {
            return when (callback) {
                "maggio-callback:///skip-screen" -> Callback.CLOSE_VIEW
                "maggio-callback:///local_feed_editor" -> Callback.OPEN_EDITOR
                else -> Callback.UNKNOWN
            }
        }
    }
}
