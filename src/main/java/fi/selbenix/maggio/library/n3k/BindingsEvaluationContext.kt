/*
 * Provides an EvaluationContext that borrows the asset access, date formatters, fonts, scaler and
 * typeface metrics of another context but resolves names through its own SplitNamespace. The two
 * factories differ only in that namespace's base: EmptyNamespace, or the source context's
 * namespace beneath the given names.
 */
package fi.selbenix.maggio.library.n3k

class BindingsEvaluationContext(
    override val assetAccess: AssetAccess,
    override val dateFormatters: DateFormatters,
    override val fonts: Fonts,
    override val scaler: ValueScaler,
    val splitNamespace: SplitNamespace,
    override val typefaceMetrics: TypefaceMetrics,
) : EvaluationContext {

    /**
     * The same SplitNamespace object serves as the evaluation namespace, so Bindings can read its
     * allLocalValues while expressions resolve names through it.
     */
    override val namespace: EvaluationNamespace
        get() = splitNamespace

    companion object {
        /**
         * The base is EmptyNamespace rather than the source context's namespace, so that namespace
         * is not consulted.
         */
        fun makeWithOnlyNames(
            context: EvaluationContext,
            onlyNames: Map<String, Any>
        ): BindingsEvaluationContext {
            return BindingsEvaluationContext(
                assetAccess = context.assetAccess,
                dateFormatters = context.dateFormatters,
                fonts = context.fonts,
                scaler = context.scaler,
                splitNamespace = SplitNamespace(EmptyNamespace, onlyNames),
                typefaceMetrics = context.typefaceMetrics
            )
        }

        /**
         * The source context's namespace becomes the base, with overlayNames as the local map
         * above it.
         */
        fun makeWithOverlayNames(
            context: EvaluationContext,
            overlayNames: Map<String, Any>
        ): BindingsEvaluationContext
        {
            return BindingsEvaluationContext(
                assetAccess = context.assetAccess,
                dateFormatters = context.dateFormatters,
                fonts = context.fonts,
                scaler = context.scaler,
                splitNamespace = SplitNamespace(context.namespace, overlayNames),
                typefaceMetrics = context.typefaceMetrics
            )
        }
    }
}
