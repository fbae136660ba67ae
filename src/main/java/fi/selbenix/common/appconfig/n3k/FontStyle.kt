/*
 * Slant of a font source or text style; only "italic" text parses to ITALIC.
 */
package fi.selbenix.common.appconfig.n3k

enum class FontStyle { NORMAL, ITALIC }
