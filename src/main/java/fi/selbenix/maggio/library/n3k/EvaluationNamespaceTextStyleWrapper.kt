/*
 * Exposes a display text style to expression evaluation: looking up "font" returns a lazily built,
 * cached font-info wrapper, and any other name yields null.
 */
package fi.selbenix.maggio.library.n3k

data class EvaluationNamespaceTextStyleWrapper(val textStyle: DisplayTextStyle): EvaluationNamespace {
    val fontInfo by lazy {
        EvaluationNamespaceFontInfoWrapper(textStyle)
    }

    override fun get(name: String): Any? {
        return when (name) {
            "font" -> fontInfo
            else -> null
        }
    }
}
