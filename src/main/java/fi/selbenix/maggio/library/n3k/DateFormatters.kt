/*
 * Turns a format name into a SimpleDateFormat pattern and formats with the device's default
 * locale. Names are looked up in the layout spec's map, and a name that is not found is used as
 * the pattern itself.
 */
package fi.selbenix.maggio.library.n3k

import fi.selbenix.common.appconfig.n3k.LayoutSpecification
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Formats dates by a spec date format name, or by a SimpleDateFormat pattern when no format has
 * that name. A format "<name>.dateOnly" is used instead of "<name>" for dates without a time.
 */
class DateFormatters(private val formats: Map<String, String>) {

    /** The spec's formats, exposed to expressions by name. */
    val specDateFormats: Map<String, Any>
        get() = formats

    fun formatDate(date: Date, isDateOnly: Boolean, formatReference: String, context: EvaluationContext): String {
        // Example: with "short" mapped to "d.M." and "short.dateOnly" mapped to "d.M.yyyy", a
        // date-only call uses "d.M.yyyy" and a timed call uses "d.M.". "HH:mm" matches no name, so
        // it is used directly as the pattern.
        val pattern = formats["$formatReference.dateOnly"]?.takeIf { isDateOnly }
            ?: formats[formatReference]
            ?: formatReference
        // A new formatter is built on every call; an invalid pattern makes its constructor throw
        // IllegalArgumentException.
        return SimpleDateFormat(pattern, Locale.getDefault()).format(date)
    }

    companion object {
        fun makeFromLayoutSpec(layoutSpec: LayoutSpecification): DateFormatters = DateFormatters(layoutSpec.dateFormats)
    }
}
