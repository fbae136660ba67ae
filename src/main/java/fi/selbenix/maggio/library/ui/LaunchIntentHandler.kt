/*
 * Builds the Intent that opens LibraryActivity from an incoming launch intent. Notification extras
 * are copied across and tagged with a notification source. If the incoming intent carries a data
 * URI, the parser script from the app config maps it to an article, a section tab or an edition
 * page. When nothing matches, the URI is handed to a browser selector instead.
 */
package fi.selbenix.maggio.library.ui

import android.content.Context
import android.content.Intent
import fi.selbenix.common.Log
import fi.selbenix.maggio.library.io.model.AppConfig
import fi.selbenix.maggio.library.util.UniversalLinkParser
import fi.selbenix.maggio.library.util.UniversalLinkParserResult

fun intentWithExtras(
    context: Context,
    intent: Intent?,
    config: AppConfig?,
    addFlags: Boolean,
): Intent {
    val result = Intent(context, LibraryActivity::class.java)

    // Each of the four extras is copied only when present. Any one of them sets the source to
    // NOTIFICATION, so later ones just rewrite the same value.
    if (intent != null) {
        val articleId = intent.getStringExtra("publisher_item_id")
        if (articleId != null) {
            result.putExtra("publisher_item_id", articleId)
            result.putExtra("intent-source", IntentSource.NOTIFICATION)
        }
        val externalUrl = intent.getStringExtra("external_browser_url")
        if (externalUrl != null) {
            result.putExtra("external_browser_url", externalUrl)
            result.putExtra("intent-source", IntentSource.NOTIFICATION)
        }
        val issueGuid = intent.getStringExtra("issue-guid")
        if (issueGuid != null) {
            result.putExtra("issue-guid", issueGuid)
            result.putExtra("intent-source", IntentSource.NOTIFICATION)
        }
        val issuePage = intent.getStringExtra("issue-page")
        if (issuePage != null) {
            result.putExtra("issue-page", issuePage)
            result.putExtra("intent-source", IntentSource.NOTIFICATION)
        }

        // A data URI always ends the function inside this block, so the addFlags argument has no
        // effect on this path.
        intent.data?.let {
            Log.debug("found universal link $it")

            var foundUniversalLink = false
            // With no config or no parser script, foundUniversalLink stays false and the URI goes
            // to a browser.
            val appConfigNewsConfigUniversalLinkParserJS = config?.newsConfig?.universalLinkParserJs
            if (appConfigNewsConfigUniversalLinkParserJS != null) {
                val universalLinkParser = UniversalLinkParser(appConfigNewsConfigUniversalLinkParserJS)
                val universalLinkParserResult = universalLinkParser.parse(it.toString())
                when (universalLinkParserResult) {
                    is UniversalLinkParserResult.Article -> {
                        Log.debug("Article ID found: ${universalLinkParserResult.id}")
                        // This overwrites any notification publisher_item_id and source copied
                        // above, so a parsed link wins over extras.
                        result.putExtra("publisher_item_id", universalLinkParserResult.id)
                        result.putExtra("intent-source", IntentSource.UNIVERSAL_LINK)
                        foundUniversalLink = true
                    }
                    is UniversalLinkParserResult.SectionFront -> {
                        result.putExtra(KEY_TAB_ID, universalLinkParserResult.tabId)
                        result.putExtra("intent-source", IntentSource.UNIVERSAL_LINK)
                        foundUniversalLink = true
                    }
                    is UniversalLinkParserResult.Edition -> {
                        result.putExtra("issue-guid", universalLinkParserResult.id)
                        // The page is stored as a string, the same form the issue-page extra is
                        // copied in above.
                        result.putExtra("issue-page", universalLinkParserResult.page.toString())
                        result.putExtra("intent-source", IntentSource.UNIVERSAL_LINK)
                        foundUniversalLink = true
                    }
                    else -> {
                        // Do nothing
                    }
                }
                // A new parser is made on every call and invalidated once its result has been
                // copied into extras.
                universalLinkParser.invalidate()
            }
            // These flags are set even when the browser selector is returned, but only the result
            // intent carries them.
            result.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)

            return when (foundUniversalLink) {
                // No match: the original URI is sent to the default browser via a selector intent,
                // and result is discarded.
                false -> Intent.makeMainSelectorActivity(
                    Intent.ACTION_MAIN,
                    Intent.CATEGORY_APP_BROWSER,
                ).apply {
                    this.data = intent.data
                }
                else -> result
            }
        }
    }

    // This is reached only with a null intent or no data URI, and flags are added only when the
    // caller asks.
    if (addFlags) {
        result.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
    }

    return result
}

const val KEY_SOURCE = "intent-source"

const val KEY_TAB_ID = "tab-id"
