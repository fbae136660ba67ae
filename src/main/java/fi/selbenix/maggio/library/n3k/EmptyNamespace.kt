/*
 * Namespace with no bound names; every lookup returns null.
 */
package fi.selbenix.maggio.library.n3k

object EmptyNamespace : EvaluationNamespace {
    override fun get(name: String): Any? = null
}
