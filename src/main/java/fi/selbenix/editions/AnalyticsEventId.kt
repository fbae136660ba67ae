/*
 * Each constant pairs a name used in code with the readable event name kept in id; changing that
 * string changes the name reported.
 */
package fi.selbenix.editions

/**
 * The editions events passed on to the host app; [id] is the event name as written.
 */
enum class AnalyticsEventId(val id: String) {
    TAPPED_ISSUE("Tapped Issue in grid"),
    DOWNLOAD_STARTED("Download button touched"),
    DOWNLOAD_STOPPED("Stopped download"),
    OPENED_ISSUE("Opened issue"),
    LATEST_ISSUE_UPDATED("Did update latest available issue"),
}
