/*
 * Forwards every name lookup to a supplied function, so a lambda can act as a namespace.
 */
package fi.selbenix.maggio.library.n3k

internal data class EvaluationNamespaceCallableWrapper(
   val callable: (String) -> Any?,
) : EvaluationNamespace {

   override operator fun get(name: String) = callable(name)

}
