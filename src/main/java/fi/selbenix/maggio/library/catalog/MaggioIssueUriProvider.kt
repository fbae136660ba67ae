/*
 * The uri is built from the entry's guid alone, so entries with the same guid get equal uris.
 */
package fi.selbenix.maggio.library.catalog

import android.net.Uri
import fi.selbenix.editions.internal.catalog.CatalogEntry

/** Names an issue as a uri, maggio://issue/<guid>, for the intents about it. */
object MaggioIssueUriProvider {
    fun uriForIssue(entry: CatalogEntry): Uri =
        Uri.Builder().scheme("maggio").authority("issue").appendPath(entry.guid).build()
}
