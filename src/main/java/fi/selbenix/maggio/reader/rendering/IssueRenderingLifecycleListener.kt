/*
 * Lets per-issue rendering state follow its issue; begin and end both carry the issue id, which
 * may be null.
 */
package fi.selbenix.maggio.reader.rendering

/**
 * Told when an issue's pages start to be rendered and when that ends, so per-issue rendering state
 * can be set up and released.
 */
interface IssueRenderingLifecycleListener {
    fun issueRenderingContextDidBeginForIssue(issueID: String?)
    fun issueRenderingContextDidEndForIssue(issueID: String?)
}
