package fi.selbenix.maggio.library.n3k

import fi.selbenix.common.appconfig.n3k.ExpressionTreeNode
import fi.selbenix.common.appconfig.n3k.LayoutModifiers
import fi.selbenix.common.appconfig.n3k.LayoutSpecification
import fi.selbenix.common.appconfig.n3k.ScreenLayout
import fi.selbenix.common.appconfig.n3k.ScreenLayoutContentNode
import kotlin.math.ceil
import kotlin.math.floor

/**
 * Responsible for interpreting the [ScreenLayout] rules provided in the layout specification,
 * providing information about the resulting main screen layout.
 *
 * @property assetAccess Access to bundled assets
 * @property bindings Bindings for [EvaluationNamespace]
 * @property columns Specifications for the main page layout
 * @property dateFormatters Collection of date formatters
 * @property layoutSpec The layout specifications for the client app
 * @property scaler Value scaler for [EvaluationNamespace]
 * @property screenLayout Specifies the type of screen layout to be used
 * @property typefaceMetrics Font metrics for [EvaluationNamespace]
 * @property viewInfo Information about the view the layout is being used with
 */
class ScreenLayouter(
    val assetAccess: AssetAccess,
    val bindings: Bindings,
    val columns: Columns?,
    val dateFormatters: DateFormatters,
    val layoutSpec: LayoutSpecification,
    val scaler: ValueScaler,
    val screenLayout: ScreenLayoutContentNode,
    val typefaceMetrics: TypefaceMetrics,
    val viewInfo: ViewInfo
) : EvaluationNamespace {

    companion object {
        /**
         * Creates a new [ScreenLayouter]
         *
         * @param assetAccess Access to bundled assets
         * @param dateFormatters Collection of date formatters
         * @param layoutSpec The layout specifications for the client app
         * @param log [StylingLog] to which to log information
         * @param viewInfo Information about the view the layout is being used with
         * @param textSizeMultiplier Multiplier to apply to text as necessary
         * @param typefaceMetrics Font metrics for [EvaluationNamespace]
         *
         * @return The layouter applicable to the given [viewInfo], or null if no screen layout
         *     in the provided [LayoutSpecification] matches the specified [viewInfo]
         */
        fun make(
            assetAccess: AssetAccess,
            dateFormatters: DateFormatters,
            layoutSpec: LayoutSpecification,
            log: StylingLog,
            viewInfo: ViewInfo,
            textSizeMultiplier: Double,
            typefaceMetrics: TypefaceMetrics
        ): ScreenLayouter? {
            val scaler = ValueScaler(viewInfo.scale, textSizeMultiplier)
            val context =
                DefaultContext(
                    assetAccess = assetAccess,
                    dateFormatters = dateFormatters,
                    fonts = Fonts(emptyList()),
                    scaler = scaler,
                    namespace = MapNamespace(),
                    typefaceMetrics = typefaceMetrics
                )

            // The first layout whose conditional holds wins, so list order in the spec decides
            // priority. A conditional that throws counts as false, and null means no layout
            // matched.
            val screenLayout =
                layoutSpec.screenLayouts.firstOrNull {
                    // Conditionals see only self.view and the standard functions, over a context
                    // without fonts. Bindings and macros are not available yet.
                    it.conditional.evaluateConditional(viewInfo, log) { namespace ->
                        context.withOverlayNamespace(namespace)
                    }
                } ?: return null

            // A null rootWidth falls back to the full view width.
            val rootWidth =
                screenLayout.content.rootWidth
                    ?: viewInfo.bounds.width

            val assetPackImages = EvaluationNamespaceAssetImageLoader(assetAccess, scaler)

            val values =
                mutableMapOf<String, Any>(
                    "rootWidth" to rootWidth,
                    "assetPackImages" to assetPackImages,
                    "view" to viewInfo
                )

            // These values are reached as self.rootWidth, self.assetPackImages and self.view.
            val valuesMap = mutableMapOf<String, Any>("self" to values)
            valuesMap.putAll(makeStandardFunctionsMap())
            // putAll overwrites, so a macro with a standard function's name replaces that
            // function.
            valuesMap.putAll(Templates(layoutSpec).macros)

            // Set after the macros, so it wins over a macro of the same name.
            valuesMap["textSizeMultiplier"] = textSizeMultiplier

            val valuesContext =
                DefaultContext(
                    assetAccess = assetAccess,
                    dateFormatters = dateFormatters,
                    fonts = Fonts.make(layoutSpec),
                    scaler = scaler,
                    namespace = MapNamespace(valuesMap),
                    typefaceMetrics = typefaceMetrics
                )

            // Bindings are evaluated against valuesContext, which does not yet contain the
            // bindings themselves.
            val bindings = Bindings.tryWithSpec(layoutSpec, log, valuesContext)

            // Bindings are added last and replace any same-named function, macro or
            // textSizeMultiplier.
            valuesMap.putAll(bindings.values)

            val bindingsContext =
                valuesContext.withOverlayNamespace(MapNamespace(valuesMap))

            // Column expressions can refer to bindings.
            val columns = makeColumns(screenLayout, log, bindingsContext)

            return ScreenLayouter(
                assetAccess = assetAccess,
                bindings = bindings,
                columns = columns,
                dateFormatters = dateFormatters,
                layoutSpec = layoutSpec,
                scaler = scaler,
                screenLayout = screenLayout.content,
                typefaceMetrics = typefaceMetrics,
                viewInfo = viewInfo
            )
        }
    }

    /**
     * Computes layout item bounds per contents of [screenLayout]
     */
    val bounds: LayoutRect
        get() {
            val bounds = viewInfo.bounds
            // A null or non-positive rootWidth uses the full view bounds. Example: width 1000 and
            // rootWidth 800 give sideSpace 200, so x is 100 and width is 800.
            val rootWidth = screenLayout.rootWidth?.takeIf { it > 0 } ?: return bounds

            val sideSpace = bounds.width - rootWidth

            return LayoutRect(sideSpace / 2, bounds.y, bounds.width - sideSpace, bounds.height)
        }

    /**
     * The available number of columns in the current view bounds.
     */
    val numberOfColumns: Int
        get() {
            val columns = columns ?: return 1

            // A near-zero column width counts as a single column.
            if (columns.width < .0001) {
                return 1
            }

            // The first column needs only width, and each further one needs width + separator.
            // Example: bounds width 800, sides 20, width 300, separator 20 give 760 available,
            // space 460, cell 320, so floor(1.43) + 1 = 2. The result is not capped by maxColumns
            // here.
            val availableWidth = bounds.width - columns.sides * 2
            val space = ceil(availableWidth - columns.width)
            val cellWidth = floor(columns.width + columns.separator)
            return floor(space / cellWidth).toInt() + 1
        }

    /**
     * Get the smallGroupItemReordering rule, if any
     */
    val smallGroupItemReordering: LayoutModifiers.SmallGroupItemReordering.Rule?
        get() {
            val reorderSpec = layoutSpec.layoutModifiers.reorderSmallGroupItems
                ?: return null

            // This falls back like make(), but keeps a non-positive rootWidth as given.
            val rootWidth = screenLayout.rootWidth ?: viewInfo.bounds.width
            val selfVariables = mapOf(
                "rootWidth" to rootWidth,
                "view" to viewInfo,
                "columnCount" to numberOfColumns
            )

            // Unlike make(), this has columnCount but no assetPackImages, macros or
            // textSizeMultiplier.
            val values = mutableMapOf<String, Any>("self" to selfVariables)
            values.putAll(makeStandardFunctionsMap())
            values.putAll(bindings.values)

            // Rebuilt on every access of the property.
            val context = DefaultContext(
                assetAccess = assetAccess,
                dateFormatters = dateFormatters,
                fonts = Fonts.make(layoutSpec),
                scaler = scaler,
                namespace = MapNamespace(values),
                typefaceMetrics = typefaceMetrics
            )

            // Exceptions from these conditions are not caught, unlike screen layout conditionals.
            return reorderSpec.rules.firstOrNull {
                it.condition.evaluateConditional(context)
            }?.rule
        }

    val origin: LayoutPoint
        get() {
            val bounds = bounds
            // With columns, x is columns.sides, ignoring bounds.x, and y still comes from bounds.
            val columns = columns ?: return bounds.origin

            return LayoutRect.point(columns.sides, bounds.y)
        }

    /**
     * Rounds away from zero to multiples of 1 / viewInfo.scale.
     */
    fun makeRounder(): (Double) -> Double =
        makeRound(viewInfo.scale)

    fun originX(col: Int): Double {
        // Columns at or beyond maxColumns start where column 0 does.
        if (col >= maxColumns) {
            return origin.x
        }

        val columns = columns ?: return origin.x

        // Example: sides 20, width 300, separator 20 put column 1 at 340.
        return columns.sides +
            col * columns.width +
            col * columns.separator
    }

    fun availableWidth(numColumns: Int): Double {
        val columns = columns ?: return bounds.width

        // A non-positive count means every available column, and it is capped at maxColumns.
        // Example: 2 columns of 300 with separator 20 give 620.
        val effectiveNumColumns = minOf(if (numColumns <= 0) this.numberOfColumns else numColumns,
            maxColumns)
        val columnsWidth = columns.width * effectiveNumColumns
        return columnsWidth + columns.separator * (effectiveNumColumns - 1)
    }

    /**
     * Only these three names resolve here, and all others yield null.
     */
    override fun get(name: String): Any? =
        when (name) {
            "columnCount" -> numberOfColumns
            "width" -> viewInfo.bounds.width
            "contentAreaWidth" -> availableWidth(numberOfColumns)
            else -> null
        }

    override fun value(components: List<String>): Any? = super.value(components)
}

/**
 * Maximum number of columns we support at the moment.
 */
private const val maxColumns = 2

private fun ExpressionTreeNode.evaluateConditional(
    viewInfo: ViewInfo,
    log: StylingLog,
    makeContext: (MapNamespace) -> EvaluationContext
): Boolean {
    val values = mutableMapOf<String, Any>("self" to mapOf("view" to viewInfo))
    values.putAll(makeStandardFunctionsMap())
    val context = makeContext(MapNamespace(values))
    // A failure is logged and treated as a non-match, so the next layout is tried.
    return runCatching { evaluateConditional(context) }
        .onFailure { log.warn("Error evaluating screen layout conditional", it) }
        .getOrDefault(false)
}

private fun makeColumns(
    screenLayout: ScreenLayout,
    log: StylingLog,
    context: EvaluationContext
): Columns? {
    // No columns spec makes numberOfColumns 1.
    val specification = screenLayout.content.columns ?: return null
    return runCatching {
        // A null result counts as 0.0.
        fun calc(expr: ExpressionTreeNode) = expr.evaluate(context)?.forceAsDouble() ?: 0.0

        Columns(
            width = calc(specification.width),
            separator = calc(specification.separator),
            sides = calc(specification.sides)
        )
    }.onFailure {
        // Any evaluation failure yields null, the same as having no columns.
        log.warn(
            "Failed to evaluate columns for screen layout",
            it,
            mapOf("screenLayout.content" to screenLayout.content)
        )
    }.getOrNull()
}

/**
 * Makes a function that rounds values away from zero to the next multiple of 1 / [scale].
 */
private fun makeRound(scale: Double): (Double) -> Double {
    // A zero scale fails here, since 1 / scale would be infinite.
    require(scale != 0.0)
    val fixedBase = 1.0 / scale
    return { value ->
        val sign = if (value > 0.0) 1.0 else -1.0
        // Example: scale 2 makes the step 0.5, so 1.2 becomes 1.5 and -1.2 becomes -1.5. Zero
        // stays zero.
        ceil(value * sign / fixedBase) * fixedBase * sign
    }
}
