/*
 * Maps a photo's local name and its article UUID to a local file path.
 */
package fi.selbenix.maggio.library.news.asset

/** Resolves a photo's local name to its file path in the article's asset folder. */
interface PhotoPathProvider {
    fun localPathFromLocalName(localName: String, articleUuid: String): String
}
