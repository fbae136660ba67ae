package fi.selbenix.maggio.library.n3k

import fi.selbenix.ads.interfaces.Clock
import fi.selbenix.common.appconfig.n3k.LayoutSpecification
import fi.selbenix.maggio.library.news.NewsArticleDateFormatting

data class DriverFactory(
    val articleDateFormatter: NewsArticleDateFormatting,
    val clock: Clock,
    val typefaceMetrics: TypefaceMetrics,
) {

    /**
     * Create a [Driver] for given parameters.
     *
     * @param assetAccess Provider for accessing assets
     * @param layoutSpec full set of layout specifications
     * @param log abstract logging
     * @param density for measuring in density independent pixels
     * @param viewInfo details about the view the layouts are for
     * @return [Driver] or null if no screen layout was found for the view
     */
    internal fun makeDriver(
        assetAccess: AssetAccess,
        layoutSpec: LayoutSpecification,
        log: StylingLog,
        density: Double,
        viewInfo: ViewInfo,
    ): Driver? {
        // Built once from layoutSpec and shared by every component below.
        val dateFormatters = DateFormatters.makeFromLayoutSpec(layoutSpec)

        val screenLayouter = ScreenLayouter.make(
            assetAccess,
            dateFormatters,
            layoutSpec,
            log,
            viewInfo,
            density,
            typefaceMetrics,
        )
        // Nothing can be laid out without a matching screen layout, so no Driver is made. The
        // warning carries viewInfo to show which view had no match.
        if (screenLayouter == null) {
            log.warn("Couldn't find a screen layout for view", null, mapOf("viewInfo" to viewInfo))
            return null
        }

        val valueScaler = ValueScaler(
            scale = viewInfo.scale,
            density = density,
        )
        val fonts = Fonts(
            families = emptyList(),
        )
        // Built once. The lambda below returns this same instance on every call instead of making
        // a new context.
        val context = DefaultContext(
            assetAccess,
            dateFormatters,
            fonts,
            valueScaler,
            EmptyNamespace,
            typefaceMetrics,
        )
        // Hands the styling context to the placement calculator
        val placeCalc = { context }
        // Placement and size calculation share the layouter, scaler and date formatters built
        // above, so both work from the same screen layout and scale. The rounder also comes from
        // the chosen screen layout.
        return Driver(
            ColumnPositionCalculator(screenLayouter),
            log,
            PlacementCalculator(
                assetAccess,
                dateFormatters,
                layoutSpec,
                log,
                placeCalc,
                screenLayouter.makeRounder(),
                valueScaler,
                screenLayouter,
                typefaceMetrics,
            ),
            screenLayouter,
            SizeCalculator.make(
                articleDateFormatter,
                assetAccess,
                clock,
                dateFormatters,
                layoutSpec,
                log,
                valueScaler,
                screenLayouter,
                typefaceMetrics,
                viewInfo,
            ),
        )
    }
}
