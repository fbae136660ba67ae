package fi.selbenix.maggio.library.n3k

/**
 * A context whose namespace is swapped between uses, so one instance can be pooled.
 */
class MutableNamespaceContext(
    override val assetAccess: AssetAccess,
    override val dateFormatters: DateFormatters,
    override val fonts: Fonts,
    override val scaler: ValueScaler,
    override var namespace: EvaluationNamespace,
    override val typefaceMetrics: TypefaceMetrics,
) : EvaluationContext
