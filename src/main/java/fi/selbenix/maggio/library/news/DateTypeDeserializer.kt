/*
 * Gson calls deserialize for each Date field; numbers are taken as seconds, and strings are tried
 * against the patterns in order until one parses.
 */
package fi.selbenix.maggio.library.news

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import java.lang.reflect.Type
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Feed dates are ISO 8601 strings in UTC ("2024-05-01T10:00:00Z", with or without milliseconds)
 * or numbers of seconds since 1970.
 */
class DateTypeDeserializer : JsonDeserializer<Date> {
    private val patterns = listOf("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd")

    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): Date? {
        // Objects, arrays and JSON null give null rather than an error.
        val primitive = json.takeIf { it.isJsonPrimitive }?.asJsonPrimitive ?: return null
        if (primitive.isNumber) {
            // Fractional seconds are kept to the millisecond: 1.5 gives 1500 ms.
            return Date((primitive.asDouble * 1000).toLong())
        }
        val text = primitive.asString
        for (pattern in patterns) {
            // Each attempt uses a new format set to UTC, so date-only strings and times without a
            // zone are read as UTC.
            val format = SimpleDateFormat(pattern, Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
            try {
                return format.parse(text)
            } catch (e: ParseException) {
            }
        }
        // Reached only when no pattern parses.
        throw JsonParseException("Unparseable date: $text")
    }
}
