/*
 * A namespace that can also be written to and copied, so a copy can be changed separately.
 */
package fi.selbenix.maggio.library.n3k

interface EvaluationNamespaceWritable: EvaluationNamespace {
    fun copy(): EvaluationNamespaceWritable
    operator fun set(key: String, value: Any?)
}
