/*
 * Identifies a typeface by name, weight and style, with value equality.
 */
package fi.selbenix.maggio.library.n3k

import fi.selbenix.common.appconfig.n3k.FontStyle

internal data class TypefaceKey(val name: String, val weight: Int, val style: FontStyle)
