package fi.selbenix.maggio.library.n3k

/**
 * This class represents values that are lookupable along two namespaces:
 * one terminal one and one overlay one. The two namespaces differ in their mutability.
 */
class SplitNamespace(
    val constants: EvaluationNamespace,
    localValues: Map<String, Any?> = emptyMap(),
) : EvaluationNamespaceWritable {
    /**
     * The constructor map is copied, so later writes through set never reach the caller's map.
     */
    private var localValues = localValues.toMutableMap()

    override operator fun get(name: String): Any? {
        // A local entry holding null does not hide a constant; lookup falls through to the
        // constants namespace.
        return localValues[name] ?: constants[name]
    }

    /**
     * This returns the live backing map, so later set and putAll calls show through it.
     */
    fun getAllLocalValues(): Map<String, Any?> = localValues

    // Typed for callers that collect names; a value set to null is still in the map.
    @Suppress("UNCHECKED_CAST")
    @get:JvmName("allLocalValuesAsAny")
    val allLocalValues: Map<String, Any>
        get() = localValues as Map<String, Any>

    fun putAll(map: Map<String, Any?>) = localValues.putAll(map)

    override operator fun set(name: String, value: Any?) {
        localValues[name] = value
    }

    override fun copy(): SplitNamespace {
        return SplitNamespace(
            // Writable constants are copied as well; read-only constants are shared.
            (constants as? EvaluationNamespaceWritable)?.copy() ?: constants,
            copyMutableMap(localValues),
        )
    }
}
