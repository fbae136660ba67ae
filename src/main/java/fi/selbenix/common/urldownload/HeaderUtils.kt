/*
 * String helpers for building and reading HTTP header values.
 */
package fi.selbenix.common.urldownload

object HeaderUtils {
    /** One value per header name; repeated headers are joined with ", " as HTTP allows. */
    fun getFlattenedHeaderFields(headers: Map<String, List<String>>): Map<String, String> =
        headers.mapValues { (_, values) -> values.joinToString(", ") }

    /** Characters outside printable ASCII become '?', which header lines can carry. */
    fun lossyConvertToAscii(text: String): String =
        text.map { if (it in ' '..'~' || it == '\t') it else '?' }.joinToString("")
}
