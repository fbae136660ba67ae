/*
 * Groups a family's font files; the parser fills weight with 400 and style with NORMAL when they
 * are left out.
 */
package fi.selbenix.common.appconfig.n3k

/**
 * A font family of the spec; each source is one asset pack font file.
 */
data class FontFamily(val familyName: String, val sources: List<Source>) {
    data class Source(val file: String, val weight: Int, val style: FontStyle)
}
