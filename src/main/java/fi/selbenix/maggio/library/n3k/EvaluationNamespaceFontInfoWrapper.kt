/*
 * Exposes a text style's point size and heights derived from its font metrics.
 */
package fi.selbenix.maggio.library.n3k

data class EvaluationNamespaceFontInfoWrapper(
   val textStyle: DisplayTextStyle,
) : EvaluationNamespace {

   override operator fun get(name: String): Any? =
      when (name) {
         "pointSize" -> textStyle.font.fontDescriptor.size
         "capHeight" -> -textStyle.font.metrics.top
         "lineHeight" -> {
            val metrics = textStyle.font.metrics
            // For example, top -12, bottom 4 and leading 2 give 4 - (-12) + 2 = 18.
            metrics.bottom - metrics.top + metrics.leading
         }
         else -> null
      }

}
