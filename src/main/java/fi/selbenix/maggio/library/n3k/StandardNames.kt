package fi.selbenix.maggio.library.n3k

import fi.selbenix.common.appconfig.n3k.LayoutSpecification

/**
 * Builds the standard names available to expressions: the standard functions, the screen
 * bindings, the spec macros, the colour palette, the spec text styles and the date formats.
 */
internal fun makeStandardNames(
    assetAccess: AssetAccess,
    dateFormatters: DateFormatters,
    fonts: Fonts,
    log: StylingLog,
    layoutSpec: LayoutSpecification,
    scaler: ValueScaler,
    screenLayouter: ScreenLayouter,
    typefaceMetrics: TypefaceMetrics,
): Map<String, Any> {
    // Later additions overwrite earlier keys. On a name clash, colours, text styles, date formats
    // and textSizeMultiplier win over functions, screen bindings and macros.
    val result = mutableMapOf<String, Any>()

    result += makeStandardFunctionsMap()
    result += screenLayouter.bindings.values
    result += Templates(layoutSpec).macros

    // Colours are keyed by their spec names. The same map is both the context's local layer and,
    // later, a set of entries in result.
    val colorsMap = makeNamespaceMapWithStringListToAny(
        layoutSpec.colors.associate { color -> color.name to DisplayColorVariants.specColors(color.variants) }
    )

    // The colour palette is added before styles are parsed so that styles can reference
    // colours through the context namespace.
    val context = DefaultContext(
        assetAccess = assetAccess,
        dateFormatters = dateFormatters,
        fonts = fonts,
        scaler = scaler,
        namespace = SplitNamespace(MapNamespace(result), colorsMap),
        typefaceMetrics = typefaceMetrics,
    )

    // `DisplayTextStyle.make` returns null for a malformed style; such styles are skipped.
    // Each style is exposed wrapped as a namespace value so that its properties can be looked up.
    val textStyles = layoutSpec.textStyles
        .mapNotNull { (key, spec) ->
            DisplayTextStyle.make(spec, log, typefaceMetrics, context)?.let { key to EvaluationNamespaceTextStyleWrapper(it) }
        }
        .toMap()

    // Text styles are only added after all of them have been parsed, so no style can look up
    // another style by name.
    @Suppress("UNCHECKED_CAST")
    result += colorsMap as Map<String, Any>
    result += textStyles
    result += dateFormatters.specDateFormats
    // This is set last, so it always overrides any spec entry of the same name.
    result["textSizeMultiplier"] = scaler.screenScale

    return result
}
