/*
 * Forwards error reports and breadcrumbs to a single ErrorReporting that is set once through
 * configure, and later configure calls are ignored with a warning. Until then, every report and
 * breadcrumb is dropped and only a warning is logged. The shorter overloads pass null extras to
 * the three-argument forms.
 */
package fi.selbenix.common.utils

import fi.selbenix.common.Log

public object RichieErrorReporting : ErrorReporting {
    private var errorReporter: ErrorReporting? = null

    public fun configure(errorReporter: ErrorReporting) {
        // The first reporter wins and is never replaced or cleared.
        if (this.errorReporter != null) {
            Log.warn { "Error reporter has been set." }
            return
        }

        this.errorReporter = errorReporter
    }

    override fun sendErrorReport(throwable: Throwable) {
        sendErrorReport(throwable, null, null)
    }

    override fun sendErrorReport(
        throwable: Throwable,
        extra: String?,
        extra2: Any?,
    ) {
        errorReporter?.let {
            it.sendErrorReport(throwable, extra, extra2)
        } ?: Log.warn { "Error reporter not set." }
    }

    override fun sendErrorReport(message: String) {
        sendErrorReport(message, null, null)
    }

    override fun sendErrorReport(
        message: String,
        extra: String?,
        extra2: Any?,
    ) {
        errorReporter?.let {
            it.sendErrorReport(message, extra, extra2)
        } ?: Log.warn { "Error reporter not set." }
    }

    override fun addBreadcrumb(message: String) {
        errorReporter?.let {
            it.addBreadcrumb(message)
        } ?: Log.warn { "Error reporter not set." }
    }
}
