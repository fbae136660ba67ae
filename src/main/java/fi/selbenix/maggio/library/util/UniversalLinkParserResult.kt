/*
 * Possible outcomes of parsing a universal link; None covers both no match and any parse failure.
 */
package fi.selbenix.maggio.library.util

sealed class UniversalLinkParserResult {
    class Edition(val id: String, val page: Int) : UniversalLinkParserResult()
    class Article(val id: String) : UniversalLinkParserResult()
    class SectionFront(val tabId: String) : UniversalLinkParserResult()
    object None : UniversalLinkParserResult()
}
