/*
 * Reports take a throwable or a message, each optionally with a string and an arbitrary extra
 * value; breadcrumbs take only a message.
 */
package fi.selbenix.common.utils

/**
 * Where errors, unexpected states and breadcrumbs are reported for later inspection.
 */
interface ErrorReporting {
    fun sendErrorReport(throwable: Throwable)
    fun sendErrorReport(throwable: Throwable, extra: String?, extra2: Any?)
    fun sendErrorReport(message: String)
    fun sendErrorReport(message: String, extra: String?, extra2: Any?)
    fun addBreadcrumb(message: String)
}
