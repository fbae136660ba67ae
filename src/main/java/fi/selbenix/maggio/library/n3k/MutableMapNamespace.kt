/*
 * Keeps its own mutable copy of the given map, so writes never reach the caller's map; get returns
 * null both for missing names and for names set to null.
 */
package fi.selbenix.maggio.library.n3k

/**
 * A writable namespace over a map; copy copies nested MutableMapNamespaces as well.
 */
class MutableMapNamespace(values: Map<String, Any?> = emptyMap()) : EvaluationNamespaceWritable {
    private val values = values.toMutableMap()

    override fun get(name: String): Any? = values[name]

    override fun set(key: String, value: Any?) {
        values[key] = value
    }

    override fun copy(): MutableMapNamespace = MutableMapNamespace(copyMutableMap(values))
}
