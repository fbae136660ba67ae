/*
 * Failures raised while running expressions, thrown as exceptions that carry the failing
 * expression, value or counts.
 */
package fi.selbenix.maggio.library.n3k

import fi.selbenix.common.appconfig.n3k.ExpressionTreeNode

sealed class RunError : Exception() {

    data class MissingRequiredValue(val expression: ExpressionTreeNode) : RunError()
    data class ReturnValueConversionFailure(val value: Any?, val expectedType: String) : RunError()
    data class BadNumberOfArguments(val expected: Int, val actual: Int) : RunError()
    /**
     * The index says which parameter could not be converted to expectedType.
     */
    data class ParameterConversionFailure(
        val index: Int,
        val value: Any?,
        val expectedType: String
    ) : RunError()
}
