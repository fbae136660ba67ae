/*
 * Resolves text-style settings into pairs of a Typeface and a size. fontDescriptor maps three
 * reserved family names to platform sans-serif or monospace faces. It looks up any other family in
 * the configured font list, matching style and weight exactly, and loads the font file from the
 * current asset pack. Loaded typefaces are memoised per instance in a concurrent map keyed by
 * name, weight and style, and both the file-based path and the platform path share that map.
 */
package fi.selbenix.maggio.library.n3k

import android.graphics.Typeface
import android.os.Build
import fi.selbenix.common.Log
import fi.selbenix.common.appconfig.n3k.FontFamily
import fi.selbenix.common.appconfig.n3k.FontStyle
import fi.selbenix.common.appconfig.n3k.LayoutSpecification
import fi.selbenix.common.appconfig.n3k.TextStyleValue
import fi.selbenix.maggio.library.assetpacks.AssetPackHolder
import java.util.concurrent.ConcurrentHashMap

data class Fonts(val families: List<FontFamily>) {
    private val typefaceCache = ConcurrentHashMap<TypefaceKey, Typeface>()

    private fun createTypeface(key: TypefaceKey): Typeface {
        typefaceCache[key]?.let { return it }

        // A missing asset pack and a missing file both fall through to the named platform fallback
        // below.
        val file = AssetPackHolder.assetPack?.fontFile(key.name)
        if (file != null) {
            val newTypeface = Typeface.createFromFile(file)
            typefaceCache[key] = newTypeface
            return newTypeface
        }

        // The fallback typeface is not cached, so loading is retried on the next request
        Log.error("unable to load font file with name: $key")
        return Typeface.create(key.name, Typeface.NORMAL)
    }

    private fun systemFont(
        typeface: Typeface,
        styleFlags: Int,
        weight: Int,
        size: Double
    ): FontDescriptor =
        FontDescriptor(systemTypeface(typeface, styleFlags, weight), size)

    private fun systemTypeface(
        typeface: Typeface,
        styleFlags: Int,
        weight: Int
    ): Typeface {
        // Only the italic bit of styleFlags is used, and any face other than MONOSPACE, including
        // DEFAULT, maps to the sans-serif key.
        val italic = styleFlags and Typeface.ITALIC != 0
        val baseName = if (typeface == Typeface.MONOSPACE) "monospace" else "sans-serif"
        val key = TypefaceKey(baseName, weight, if (italic) FontStyle.ITALIC else FontStyle.NORMAL)

        return typefaceCache.getOrPut(key) {
            // Before API 28 there is no weight parameter, so weight collapses to bold or not bold:
            // 500 gives a non-bold face and 600 gives BOLD, and the monospace request is also
            // built as sans-serif.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                val bold = weight > 500
                val styleFlag = when {
                    italic && bold -> Typeface.BOLD_ITALIC
                    !italic && bold -> Typeface.BOLD
                    italic -> Typeface.ITALIC
                    else -> Typeface.NORMAL
                }
                Typeface.create("sans-serif", styleFlag)
            } else {
                Typeface.create(typeface, weight, italic)
            }
        }
    }

    fun fontDescriptor(textStyleValue: TextStyleValue, size: Double): FontDescriptor? =
        fontDescriptor(textStyleValue.family, textStyleValue.style, textStyleValue.weight, size)

    fun fontDescriptor(family: String, style: FontStyle, weight: Int, size: Double): FontDescriptor? {
        when (family) {
            "system" -> return systemFont(Typeface.DEFAULT, Typeface.NORMAL, weight, size)
            "system-italic" -> return systemFont(Typeface.DEFAULT, Typeface.ITALIC, weight, size)
            "system-monospaced-digits" -> return systemFont(Typeface.MONOSPACE, Typeface.NORMAL, weight, size)
        }

        // The first family with a matching name wins, and a missing family or a missing source
        // with that exact style and weight yields null rather than a nearby match.
        val fontFamily = families.firstOrNull { it.familyName == family }
        val fontSource = fontFamily?.sources?.firstOrNull { it.style == style && it.weight == weight }
        return if (fontSource != null) {
            val typeface =
                createTypeface(TypefaceKey(fontSource.file, fontSource.weight, fontSource.style))
            FontDescriptor(typeface, size)
        } else {
            null
        }
    }

    companion object {
        const val textSizeMultiplierName = "textSizeMultiplier"

        fun make(spec: LayoutSpecification) = Fonts(spec.fonts)
    }
}
