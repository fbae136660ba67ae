package fi.selbenix.maggio.library

import android.content.Context
import android.content.SharedPreferences

import fi.selbenix.common.utils.AndroidVersionUtils
import fi.selbenix.editions.internal.model.IssuesEtagStore

import java.io.File

class VersionChecks(
    private val context: Context,
    private val issuesEtagStore: IssuesEtagStore,
    private val issuesJsonFile: File,
) {

    private val preferences: SharedPreferences = AndroidVersionUtils.legacyPreferences(context)

    /**
     * One-time cleanup that deletes the issues JSON and clears the etag so neither is reused,
     * guarded by a preference flag.
     */
    fun performClearEtagAndIssuesJsonFor201911039() {
        if (didClearEtagAndIssuesJsonFor201911039) {
            return
        }

        issuesJsonFile.delete()
        issuesEtagStore.setEtag(null)

        // The flag is set only after both steps, so if the process dies earlier, the cleanup runs
        // again on the next call.
        didClearEtagAndIssuesJsonFor201911039 = true
    }



    /**
     * Used to track if etag and issues.json file was cleared
     */
    private var didClearEtagAndIssuesJsonFor201911039: Boolean
        /**
         * @return true if we have cleared the etag and issues.json file, default false
         */
        get() = preferences.getBoolean(DID_CLEAR_ETAG_AND_ISSUES_JSON_FOR_201911039, false)
        /**
         * set a boolean indicating that we have cleared etag and issues.json file
         */
        set(value) {
            // apply() writes in the background, so the flag may be lost if the process is killed
            // right away.
            preferences.edit().putBoolean(DID_CLEAR_ETAG_AND_ISSUES_JSON_FOR_201911039, value).apply()
        }

    companion object {
        private const val DID_CLEAR_ETAG_AND_ISSUES_JSON_FOR_201911039 = "did_clear_etag_and_issues_json_for_201911039"
        @JvmStatic
        fun create(
            context: Context,
            issuesEtagStore: IssuesEtagStore,
            issuesJsonFile: File,
        ): VersionChecks
        {
            return VersionChecks(context, issuesEtagStore, issuesJsonFile)
        }
    }
}
