/*
 * Pairs a loaded Typeface with the text size it should be drawn at.
 */
package fi.selbenix.maggio.library.n3k

import android.graphics.Typeface

data class FontDescriptor(
    val typeface: Typeface,
    val size: Double
)
