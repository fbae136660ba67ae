/*
 * Exposes a drawable's intrinsic width and height, passed through the scaler, plus its
 * width-to-height ratio.
 */
package fi.selbenix.maggio.library.n3k

import android.graphics.drawable.Drawable

internal data class EvaluationNamespaceDrawableWrapper(
   val drawable: Drawable,
   val scaler: ValueScaler,
) : EvaluationNamespace {

   override operator fun get(name: String) =
      when (name) {
         "width" -> scaler.scalePixels(drawable.intrinsicWidth)
         "height" -> scaler.scalePixels(drawable.intrinsicHeight)
         "aspectRatio" -> drawable.intrinsicWidth.toDouble() / drawable.intrinsicHeight.toDouble()
         else -> null
      }

}
