package fi.selbenix.common.appconfig.n3k

/**
 * A name looked up in the namespace, followed by an optional chain of specifiers.
 */
data class ExpressionTreeReference(val name: String, val specifier: ExpressionTreeReferenceSpecifier?)
