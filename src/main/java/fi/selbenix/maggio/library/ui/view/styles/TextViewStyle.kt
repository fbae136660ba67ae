/*
 * Bundles the attributes of a text style. The typeface is built lazily from its factory. When a
 * context is given, leading is measured straight away from a Paint set to the typeface and size,
 * which forces the typeface to be built. Without a context, leading is 0.
 */
package fi.selbenix.maggio.library.ui.view.styles

import android.content.Context
import android.graphics.Paint
import android.graphics.Typeface

import androidx.annotation.ColorInt

import fi.selbenix.common.Helpers
import fi.selbenix.maggio.library.model.LineHeightMode

class TextViewStyle(

		val typefaceFactory: () -> Typeface,
		val textSizeSP: Float,
		val lineHeightMode: LineHeightMode,
		@ColorInt
		val color: Int,
		val uppercase: Boolean,
		context: Context? = null
) {

	val typeface: Typeface by lazy { typefaceFactory() }

	val leading: Float
	init {
		leading = if (context == null) 0F else Paint().apply {
			typeface = this@TextViewStyle.typeface
			textSize = Helpers.convertDpToPixels(context, textSizeSP)
		}.fontMetrics.leading
	}

}
