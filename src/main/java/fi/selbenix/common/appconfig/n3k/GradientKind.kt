/*
 * Gradient shapes; the parser always sets LINEAR, whatever the JSON holds.
 */
package fi.selbenix.common.appconfig.n3k

enum class GradientKind { LINEAR }
