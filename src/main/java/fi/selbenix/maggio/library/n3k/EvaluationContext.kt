/*
 * Bundles the name lookup with the services that evaluation needs. withOverlayNamespace layers
 * extra names on top while sharing every service.
 */
package fi.selbenix.maggio.library.n3k

/**
 * What an expression is evaluated with: the names it can see and the services macros use.
 */
interface EvaluationContext {
    val assetAccess: AssetAccess
    val dateFormatters: DateFormatters
    val fonts: Fonts
    val scaler: ValueScaler
    val namespace: EvaluationNamespace
    val typefaceMetrics: TypefaceMetrics

    /**
     * The same context with overlay's names in front of this namespace's.
     */
    fun withOverlayNamespace(overlay: EvaluationNamespace): EvaluationContext {
        val base = namespace
        val combined = object : EvaluationNamespace {
            // The elvis operator falls through on null, so a name the overlay binds to null still
            // resolves from base. For example, overlay {x: null} over base {x: 1} gives 1.
            override fun get(name: String): Any? = overlay[name] ?: base[name]
        }
        return DefaultContext(assetAccess, dateFormatters, fonts, scaler, combined, typefaceMetrics)
    }
}
