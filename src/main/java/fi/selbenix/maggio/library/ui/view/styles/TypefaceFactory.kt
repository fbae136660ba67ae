/*
 * Maps font names to Typeface objects. Names starting with "default" map to built-in system faces.
 * Any other name is loaded from the current asset pack's font file and kept in a process-wide
 * cache. When the pack or file is missing, the failure is logged and a system lookup by that name
 * is returned instead. That fallback is not cached, so later calls try the asset pack again.
 */
@file:JvmName("TypefaceFactory")

package fi.selbenix.maggio.library.ui.view.styles

import android.graphics.Typeface

import fi.selbenix.common.Log
import fi.selbenix.maggio.library.assetpacks.AssetPackHolder

private val typeFaceCache = HashMap<String, Typeface>()

private fun createTypeFace(fontName: String): Typeface {
    typeFaceCache[fontName]?.let {
        return it
    }

    AssetPackHolder.assetPack?.fontFile(fontName)?.let {
        // Only fonts loaded from a file are cached; the system fallback below is not.
        return Typeface.createFromFile(it)
            .also { typeFace ->
                typeFaceCache[fontName] = typeFace
            }
    }

    // return sane default when failing
    Log.error("unable to load font file with name: $fontName")
    return Typeface.create(fontName, Typeface.NORMAL)
}

private fun defaultTypefaceFromName(fontName: String): Typeface {
    // Any "default" name not listed here falls back to Typeface.DEFAULT.
    return when (fontName) {
        "default-thin"                               -> Typeface.create("sans-serif-thin", Typeface.NORMAL)

        "default-light"                              -> Typeface.create("sans-serif-light", Typeface.NORMAL)

        "default-bold"                               -> Typeface.DEFAULT_BOLD

        "default-monospaced-digits",
        "system-monospaced-digits"                   -> Typeface.MONOSPACE

        "system-italic"                              -> Typeface.create("sans-serif", Typeface.ITALIC)

        else                                         -> Typeface.DEFAULT
    }
}

private fun isDefaultFontName(fontName: String): Boolean {
    return fontName.startsWith("default")
}

fun typefaceFromName(fontName: String): Typeface {
    return when {
        isDefaultFontName(fontName) -> defaultTypefaceFromName(fontName)
        else -> createTypeFace(fontName)
    }
}
