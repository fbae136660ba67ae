package fi.selbenix.common.appconfig.n3k

import com.google.gson.annotations.JsonAdapter

/**
 * The n3k layout spec of the app config: screen layouts, item layouts and the names their
 * expressions can use. Read with [LayoutSpecificationParser], also when Gson reads the app config.
 */
@JsonAdapter(LayoutSpecificationParser.GsonAdapter::class)
data class LayoutSpecification(
    val enable: Boolean,
    val screenLayouts: List<ScreenLayout>,
    val articleLayouts: List<ItemLayout>,
    val titleLayouts: List<ItemLayout>,
    val bannerLayouts: List<ItemLayout>,
    val ignoreArticles: ExpressionTreeNode?,
    val fragments: Map<String, StylingContentNode>,
    val bindings: List<ConditionalBindings>,
    val macros: List<Map<String, Template>>,
    val fonts: List<FontFamily>,
    val colors: List<NamedColor>,
    val textStyles: Map<String, TextStyle>,
    /** Date format names to SimpleDateFormat patterns. */
    val dateFormats: Map<String, String>,
    val layoutModifiers: LayoutModifiers,
) {
    /** name is the dotted name split into its parts. */
    data class NamedColor(val name: List<String>, val variants: ColorVariants)
}
