package fi.selbenix.maggio.library.n3k

import fi.selbenix.common.appconfig.n3k.LayoutSpecification
import fi.selbenix.common.appconfig.n3k.Template
import fi.selbenix.common.appconfig.n3k.TextAlignment
import fi.selbenix.common.appconfig.n3k.TemplateBody

// TextAlignments are implemented as a namespace so that we get the same access syntax as for layout spec driven styles and colors.
 internal val textAlignmentsNamespace = lazy {
    // This is built once, on first access.
    MapNamespace(mapOf(
        "textAlignments" to MapNamespace(mapOf(
            "center" to TextAlignment.CENTER,
            "left" to TextAlignment.LEFT,
            "right" to TextAlignment.RIGHT,
        ))
    ))
}

private fun makeMacro(template: Template): Macro {
    return when (val body = template.body) {
        is TemplateBody.Expression -> ExpressionMacro(body.expr, template.parameters)
        is TemplateBody.TextStyle -> TextStyleMacro(body.textStyleTemplate, template.parameters)
    }
}

/**
 * The spec's macros, by name.
 */
internal class Templates(layoutSpec: LayoutSpecification) {
    val macros: Map<String, Any> = makeMacrosDict(layoutSpec.macros)
}

internal fun makeMacrosDict(macroSpecs: List<Map<String, Template>>): Map<String, Any> {
    val result = mutableMapOf<String, Any>()
    for (macrosSpec in macroSpecs) {
        // A later spec overwrites an earlier one when both define the same macro name.
        result += macrosSpec.mapValues { (_, value) -> makeMacro(value) }
    }
    return result
}
