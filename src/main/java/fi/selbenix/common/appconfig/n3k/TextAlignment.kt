/*
 * Text alignments; the parser falls back to LEFT for unknown text.
 */
package fi.selbenix.common.appconfig.n3k

enum class TextAlignment { LEFT, CENTER, RIGHT, JUSTIFIED }
