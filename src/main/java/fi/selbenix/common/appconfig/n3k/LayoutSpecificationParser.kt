/*
 * Turns the app config's n3k JSON into an immutable LayoutSpecification tree in one recursive
 * pass: parse reads the top-level keys, item layouts and fragments go through stylingNode, which
 * reads its own "content" array through containerNode, and layoutNode dispatches each child on its
 * type, recursing into stylingNode for nested boxes. Every expression slot goes through
 * expression. Missing optional keys fall back to null, empty collections, the shared true
 * condition or fixed defaults, while a missing required key throws IllegalArgumentException or
 * JSONException. No state is kept between calls besides alwaysTrue.
 */
package fi.selbenix.common.appconfig.n3k

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type
import org.json.JSONArray
import org.json.JSONObject

/**
 * Reads a [LayoutSpecification] from the app config's n3k JSON. Expressions are JSON numbers,
 * booleans or expression text (see [ExpressionParser]); nodes are objects whose "type" is one of
 * styling, container, text, forEach, fragment, image, rectangle or spacer.
 */
object LayoutSpecificationParser {

    /**
     * Malformed text throws JSONException from the JSONObject constructor before any field is
     * read.
     */
    fun parse(json: String): LayoutSpecification = parse(JSONObject(json))

    class GsonAdapter : JsonDeserializer<LayoutSpecification> {
        // Used through the @JsonAdapter on LayoutSpecification: the Gson tree is serialised back
        // to JSON text and reparsed with org.json, so Gson and direct callers share one parser;
        // the context is unused.
        override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): LayoutSpecification =
            parse(json.toString())
    }

    /**
     * enable defaults to true; a missing layoutModifiers object is replaced by an empty one so all
     * its defaults apply. macros always holds exactly one map. Color keys are split on dots, so
     * "brand.accent" becomes the path [brand, accent]; a color object needs light, and an empty
     * dark is left null.
     */
    fun parse(json: JSONObject): LayoutSpecification = LayoutSpecification(
        enable = json.optBoolean("enable", true),
        screenLayouts = json.objects("screenLayouts").map(::screenLayout),
        articleLayouts = json.objects("articleLayouts").map(::itemLayout),
        titleLayouts = json.objects("titleLayouts").map(::itemLayout),
        bannerLayouts = json.objects("bannerLayouts").map(::itemLayout),
        ignoreArticles = json.optExpression("ignoreArticles"),
        fragments = json.optJSONObject("fragments").entries { stylingNode(it as JSONObject) },
        bindings = json.objects("bindings").map {
            // A missing conditional gets the shared true node; bindings may be one object or an
            // array of them.
            ConditionalBindings(it.optExpression("conditional") ?: alwaysTrue, bindingMaps(it.opt("bindings")))
        },
        macros = listOf(json.optJSONObject("macros").entries { template(it as JSONObject) }),
        fonts = json.objects("fonts").map { family ->
            FontFamily(family.getString("family"), family.objects("sources").map {
                // file is required and getString throws JSONException without it; weight defaults
                // to 400.
                FontFamily.Source(it.getString("file"), it.optInt("weight", 400), fontStyle(it.optString("style")))
            })
        },
        colors = json.optJSONObject("colors").entries(::colorVariants)
            .map { (name, variants) -> LayoutSpecification.NamedColor(name.split("."), variants) },
        textStyles = json.optJSONObject("textStyles").entries(::textStyle),
        dateFormats = json.optJSONObject("dateFormats").entries { it.toString() },
        layoutModifiers = layoutModifiers(json.optJSONObject("layoutModifiers") ?: JSONObject()),
    )

    /**
     * Parsed once when the object is initialised and reused as the default condition of screen
     * layouts, item layouts, bindings and reorder rules.
     */
    private val alwaysTrue: ExpressionTreeNode = ExpressionParser.parse("true")

    /**
     * Booleans are reparsed from their text; Int and Long go to the Int overload of
     * ExpressionParser.number and other numbers to the Double one, so JSON 12 stays integral while
     * 12.5 does not, which is why the Int/Long branch must come first. Any other value, usually a
     * string such as "self.element", is parsed as expression text.
     */
    fun expression(value: Any): ExpressionTreeNode = when (value) {
        is Boolean -> ExpressionParser.parse(value.toString())
        is Int, is Long -> ExpressionParser.number((value as Number).toInt())
        is Number -> ExpressionParser.number(value.toDouble())
        else -> ExpressionParser.parse(value.toString())
    }

    /**
     * Absent keys and explicit JSON nulls both yield null, so callers can fall back with ?:.
     */
    private fun JSONObject.optExpression(key: String): ExpressionTreeNode? =
        opt(key)?.takeIf { it != JSONObject.NULL }?.let(::expression)

    /**
     * Required form of optExpression; the message includes the whole object to help locate the
     * node.
     */
    private fun JSONObject.expression(key: String): ExpressionTreeNode =
        optExpression(key) ?: throw IllegalArgumentException("Missing expression '$key' in $this")

    /**
     * A missing or non-array key gives an empty list; a non-object element makes getJSONObject
     * throw.
     */
    private fun JSONObject.objects(key: String): List<JSONObject> =
        optJSONArray(key)?.let { array -> (0 until array.length()).map { array.getJSONObject(it) } } ?: emptyList()

    /**
     * Accepts null so callers can pass optJSONObject straight in: a missing object yields an empty
     * map, otherwise each key maps to value applied to its entry.
     */
    private fun <T> JSONObject?.entries(value: (Any) -> T): Map<String, T> =
        this?.keys()?.asSequence()?.associateWith { value(get(it)) } ?: emptyMap()

    /**
     * One object gives one map and an array gives one map per element; a missing key or any other
     * type gives an empty list, not an error.
     */
    private fun bindingMaps(value: Any?): List<Map<String, ExpressionTreeNode>> = when (value) {
        is JSONObject -> listOf(value.entries(::expression))
        is JSONArray -> (0 until value.length()).map { value.getJSONObject(it).entries(::expression) }
        else -> emptyList()
    }

    /**
     * rootWidth is read only when present, so its absence stays null instead of throwing; a
     * columns object must carry width, separator and sides.
     */
    private fun screenLayout(json: JSONObject) = ScreenLayout(
        json.optExpression("conditional") ?: alwaysTrue,
        ScreenLayoutContentNode(
            rootWidth = if (json.has("rootWidth")) json.getDouble("rootWidth") else null,
            columns = json.optJSONObject("columns")?.let {
                ScreenLayoutContentNode.Columns(it.expression("width"), it.expression("separator"), it.expression("sides"))
            },
        ),
    )

    /**
     * content is required and is parsed as a styling node; getJSONObject throws without it.
     */
    private fun itemLayout(json: JSONObject) =
        ItemLayout(json.optExpression("conditional") ?: alwaysTrue, stylingNode(json.getJSONObject("content")))

    /**
     * A textStyle object becomes the body even when expression is also given; only without it is
     * expression required. Each style field stays null when absent.
     */
    private fun template(json: JSONObject): Template = Template(
        parameters = json.optJSONArray("parameters")?.let { array -> (0 until array.length()).map { array.getString(it) } } ?: emptyList(),
        body = json.optJSONObject("textStyle")?.let { style ->
            TemplateBody.TextStyle(
                TextStyleTemplate(
                    base = style.optExpression("base"),
                    alignment = style.optExpression("alignment"),
                    size = style.optExpression("size"),
                    family = style.optExpression("family"),
                    weight = style.optExpression("weight"),
                    style = style.optExpression("style"),
                    color = style.optExpression("color"),
                    lineHeightMultiplier = style.optExpression("lineHeightMultiplier"),
                    lineSpacing = style.optExpression("lineSpacing"),
                )
            )
        } ?: TemplateBody.Expression(json.expression("expression")),
    )

    /** A "#RRGGBB" string, or an object with "light" and optional "dark". */
    private fun colorVariants(value: Any): ColorVariants = when (value) {
        is JSONObject -> ColorVariants(Color.parse(value.getString("light")), value.optString("dark").takeIf { it.isNotEmpty() }?.let(Color::parse))
        else -> ColorVariants(Color.parse(value.toString()))
    }

    /**
     * Missing keys reach here as the empty string from optString, so everything other than
     * "italic" in any case is NORMAL.
     */
    private fun fontStyle(text: String) = if (text.equals("italic", ignoreCase = true)) FontStyle.ITALIC else FontStyle.NORMAL

    /**
     * Compares names ignoring case and underscores on both sides, so "justified" or "Justi_fied"
     * give JUSTIFIED; no match, including an empty string for a missing key, returns the default
     * rather than failing.
     */
    private fun <E : Enum<E>> enumValue(values: Array<E>, text: String?, default: E): E =
        values.firstOrNull { it.name.replace("_", "").equals(text?.replace("_", ""), ignoreCase = true) } ?: default

    /** An object is a literal style; a string is an expression giving one. */
    private fun textStyle(value: Any): TextStyle = when (value) {
        is JSONObject -> TextStyle.Value(
            TextStyleValue(
                family = value.optString("family", "system"),
                size = value.expression("size"),
                weight = value.optInt("weight", 400),
                style = fontStyle(value.optString("style")),
                alignment = enumValue(TextAlignment.values(), value.optString("alignment"), TextAlignment.LEFT),
                color = value.optString("color", "#000000").let {
                    // In a literal style only size is required; family defaults to "system",
                    // weight to 400 and alignment to LEFT. A color starting with "#" is inline,
                    // other text is a dotted path, e.g. "text.primary" gives Ref([text, primary]);
                    // without a color key the "#000000" default takes the inline branch.
                    if (it.startsWith("#")) TextStyleValue.ColorSpec.Value(ColorVariants(Color.parse(it)))
                    else TextStyleValue.ColorSpec.Ref(it.split("."))
                },
                lineHeightMultiplier = value.optExpression("lineHeightMultiplier"),
                lineSpacing = value.optExpression("lineSpacing"),
            )
        )
        else -> TextStyle.Expression(expression(value))
    }

    /**
     * Every switch is off by default: RemoveAdjacentPlaceholderImages is set only when its key is
     * true, and the other entries are null, false or empty when absent.
     */
    private fun layoutModifiers(json: JSONObject) = LayoutModifiers(
        reorderSmallGroupItems = json.optJSONObject("reorderSmallGroupItems")?.let { reorder ->
            LayoutModifiers.SmallGroupItemReordering(reorder.objects("rules").map { rule ->
                val order = rule.getJSONArray("order")
                // order is required, e.g. [1, 0, 2], and getJSONArray throws without it; a missing
                // condition becomes the shared true node.
                LayoutModifiers.SmallGroupItemReordering.ConditionalRule(
                    rule.optExpression("condition") ?: alwaysTrue,
                    LayoutModifiers.SmallGroupItemReordering.Rule((0 until order.length()).map(order::getInt)),
                )
            })
        },
        removeAdjacentPlaceholderImages = LayoutModifiers.RemoveAdjacentPlaceholderImages.takeIf { json.optBoolean("removeAdjacentPlaceholderImages") },
        forceUniformHeightInCarousel = json.optBoolean("forceUniformHeightInCarousel"),
        forceUniformHeight = json.objects("forceUniformHeight").map {
            // listLayoutStyle is required; requireCollection is false when absent.
            LayoutModifiers.ForceUniformHeight(it.getString("listLayoutStyle"), it.optBoolean("requireCollection"))
        },
    )

    /** A number or expression for all sides, or an object of horizontal / vertical or the four sides. */
    private fun padding(value: Any): ElementPadding {
        fun side(json: JSONObject, key: String) = parsedPadding(json.opt(key) ?: 0)
        return when {
            // Either directional key selects this form, and then top, right, bottom and left are
            // ignored; e.g. {"horizontal": 8} gives Directional with 8 and 0.
            value is JSONObject && (value.has("horizontal") || value.has("vertical")) -> ElementPadding.Directional(side(value, "horizontal"), side(value, "vertical"))
            value is JSONObject -> ElementPadding.AllSides(side(value, "top"), side(value, "right"), side(value, "bottom"), side(value, "left"))
            else -> ElementPadding.Single(parsedPadding(value))
        }
    }

    /**
     * Folds literal padding so it needs no evaluation: a JSON number becomes a Value without unit,
     * and a string that parses to a bare number or number-with-unit atom is folded too, keeping
     * the unit. References and operations stay expressions.
     */
    private fun parsedPadding(value: Any): ParsedPadding = when (value) {
        is Number -> ParsedPadding.Value(value.toDouble(), null)
        else -> when (val node = expression(value)) {
            is ExpressionTreeNode.Atom -> when (val atom = node.atom) {
                is ExpressionTreeAtom.Number -> ParsedPadding.Value((atom.number as Number).toDouble(), null)
                is ExpressionTreeAtom.NumberAndUnit -> ParsedPadding.Value(atom.number, atom.unit)
                else -> ParsedPadding.Expression(node)
            }
            else -> ParsedPadding.Expression(node)
        }
    }

    private fun JSONObject.optPadding() = opt("padding")?.let(::padding)

    /**
     * An empty or missing id counts as none.
     */
    private fun JSONObject.idOrNull() = optString("id").takeIf { it.isNotEmpty() }

    /**
     * Nodes without a type are styling boxes. Text needs source and textStyle, forEach needs
     * source and content, fragment and image need source, rectangle needs height; any other type
     * throws with the node in the message.
     */
    fun layoutNode(json: JSONObject): LayoutNode = when (json.optString("type", "styling")) {
        "styling" -> LayoutNode.StylingContent(stylingNode(json))
        "container" -> LayoutNode.ContainerContent(containerNode(json))
        "text" -> LayoutNode.Text(
            TextNode(
                id = json.idOrNull(),
                source = json.expression("source"),
                includeIf = json.optExpression("includeIf"),
                textStyle = json.expression("textStyle"),
                format = json.optString("format").takeIf { it.isNotEmpty() },
                padding = json.optPadding(),
                backgroundColor = json.optExpression("backgroundColor"),
                width = json.optExpression("width"),
                maxWidth = json.optExpression("maxWidth"),
                height = json.optExpression("height"),
                tapTarget = json.optExpression("tapTarget"),
                x = json.optExpression("x"),
                y = json.optExpression("y"),
                midY = json.optExpression("midY"),
                firstBaseline = json.optExpression("firstBaseline"),
                positionSwitch = json.optExpression("positionSwitch"),
            )
        )
        "forEach" -> LayoutNode.ForEach(ForEachNode(json.expression("source"), stylingNode(json.getJSONObject("content"))))
        "fragment" -> LayoutNode.Fragment(FragmentNode(json.expression("source")))
        "image" -> LayoutNode.Image(
            ImageNode(
                id = json.idOrNull(),
                source = json.expression("source"),
                includeIf = json.optExpression("includeIf"),
                backgroundColor = json.optExpression("backgroundColor"),
                fallbackImage = json.optExpression("fallbackImage"),
                width = json.optExpression("width"),
                height = json.optExpression("height"),
                mode = enumValue(ImageNode.Mode.values(), json.optString("mode"), ImageNode.Mode.FILL),
                imageCrop = enumValue(ImageNode.Crop.values(), json.optString("crop"), ImageNode.Crop.NONE),
                padding = json.optPadding(),
                sizeParameters = enumValue(ImageNode.SizeParameters.values(), json.optString("sizeParameters"), ImageNode.SizeParameters.LAYOUT),
                tapTarget = json.optExpression("tapTarget"),
                x = json.optExpression("x"),
                y = json.optExpression("y"),
                midY = json.optExpression("midY"),
                positionSwitch = json.optExpression("positionSwitch"),
            )
        )
        "rectangle" -> LayoutNode.Rectangle(
            RectangleNode(
                id = json.idOrNull(),
                includeIf = json.optExpression("includeIf"),
                backgroundColor = json.optExpression("backgroundColor"),
                gradient = json.optJSONObject("gradient")?.let(::gradient),
                width = json.optExpression("width"),
                height = json.expression("height"),
                tapTarget = json.optExpression("tapTarget"),
                x = json.optExpression("x"),
                y = json.optExpression("y"),
                midY = json.optExpression("midY"),
                positionSwitch = json.optExpression("positionSwitch"),
            )
        )
        "spacer" -> LayoutNode.Spacer
        else -> throw IllegalArgumentException("Unknown node type in $json")
    }

    /**
     * A point array needs at least two numbers and later ones are ignored. Each stop needs a
     * color, split on dots into a name path, and a position.
     */
    private fun gradient(json: JSONObject): ParsedGradient {
        fun point(key: String, x: Double, y: Double) = json.optJSONArray(key)
            ?.let { ParsedGradient.Point(it.getDouble(0), it.getDouble(1)) } ?: ParsedGradient.Point(x, y)
        return ParsedGradient(
            startPoint = point("start", 0.5, 0.0),
            endPoint = point("end", 0.5, 1.0),
            kind = GradientKind.LINEAR,
            colors = json.objects("stops").map { ParsedGradient.Stop(it.getString("color").split("."), it.getDouble("position")) },
        )
    }

    /**
     * Parses each entry of the object's own "content" array with layoutNode; no array means no
     * children.
     */
    private fun containerNode(json: JSONObject) = ContainerContentNode(json.objects("content").map(::layoutNode))

    /**
     * A styling object is both the box and the holder of its children. columnSpan defaults to the
     * number 1; float is null unless given, and e.g. "right" gives RIGHT while "middle" falls back
     * to LEFT.
     */
    fun stylingNode(json: JSONObject): StylingContentNode = StylingContentNode(
        id = json.idOrNull(),
        content = containerNode(json),
        columnSpan = json.optExpression("columnSpan") ?: ExpressionParser.number(1),
        includeIf = json.optExpression("includeIf"),
        bindings = bindingMaps(json.opt("bindings")),
        padding = json.optPadding(),
        width = json.optExpression("width"),
        height = json.optExpression("height"),
        minHeight = json.optExpression("minHeight"),
        backgroundColor = json.optExpression("backgroundColor"),
        cornerRadius = json.optExpression("cornerRadius"),
        shadow = json.optJSONObject("shadow")?.let {
            // A shadow object must have all four of color, radius, offsetX and offsetY.
            StylingContentNode.Shadow(it.expression("color"), it.expression("radius"), it.expression("offsetX"), it.expression("offsetY"))
        },
        tapTarget = json.optExpression("tapTarget"),
        float = json.optString("float").takeIf { it.isNotEmpty() }?.let { enumValue(FloatSide.values(), it, FloatSide.LEFT) },
        x = json.optExpression("x"),
        y = json.optExpression("y"),
        maxY = json.optExpression("maxY"),
        positionSwitch = json.optExpression("positionSwitch"),
        squeezeOrder = json.optExpression("squeezeOrder"),
    )
}
