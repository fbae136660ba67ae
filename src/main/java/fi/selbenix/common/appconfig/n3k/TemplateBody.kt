/*
 * A macro body is either one expression or a text style template.
 */
package fi.selbenix.common.appconfig.n3k

sealed class TemplateBody {
    data class Expression(val expr: ExpressionTreeNode) : TemplateBody()
    data class TextStyle(val textStyleTemplate: TextStyleTemplate) : TemplateBody()
}
