package fi.selbenix.maggio.library.n3k

interface EvaluationNamespace {

    public operator fun get(name: String): Any?

    /**
     * Returns the value at [name], collection of keys of nested namespaces,
     * or null when the lookup fails.
     *  So `value(["title", "width"])` is equivalent to `get("title").get("width")`.
     */
    @Throws(EvaluationError.EmptyName::class)
    public fun value(name: List<String>): Any? {
        // An empty path throws instead of returning null, so callers can tell a malformed name
        // from a missing value.
        val firstName = name.firstOrNull() ?: throw EvaluationError.EmptyName
        return try {
            contextValue(this, firstName, name.drop(1))
        } catch (error: Exception) {
            // Any failure along the path, including a non-namespace value in the middle, becomes
            // null here.
            null
        }
    }

}

/**
 * Look up the (nested) name indicated by [firstName]
 * and [nestedNames], in [context].
 */
private fun contextValue(context: EvaluationNamespace, firstName: String, nestedNames: List<String>): Any {
    // A null value at any level counts as a failed lookup, so a stored null looks the same as a
    // missing key.
    var result = context[firstName] ?: throw NameLookupInContextFailed(firstName = firstName, cause = null)

    val nextName = nestedNames.firstOrNull()
    if (nextName != null) {
        val subcontext = result.asNamespace()
                ?: throw EvaluationError.BadType("EvaluationNamespace", result::class.toString())

        result = try {
            contextValue(context = subcontext, firstName = nextName, nestedNames = nestedNames.drop(1))
        } catch (error: Exception) {
            // Each level wraps the inner error, so a failure at "c" in ["a", "b", "c"] ends up
            // nested three deep.
            throw NameLookupInContextFailed(firstName = firstName, cause = error)
        } ?: result
    }

    return result
}

// Copies the map, taking copies of nested mutable namespaces so they are not shared.
internal fun copyMutableMap(map: Map<String, Any?>): Map<String, Any?> {
    // Nested MutableMapNamespace values are copied, but other mutable values are still shared.
    return map.entries.associate { (k, v) ->
        k to if (v is MutableMapNamespace) {
            v.copy()
        } else {
            v
        }
    }
}

/**
 * Converts map keys given as string paths into hierarchical key-value pairs with MutableMaps.
 *
 * > !!! CAUTION !!!
 * > if Map contains following pair:
 * >  - [A] = 5
 * >  - [A, B] = 6
 * > Behaviour is undefined! Namespace ordering matters. First A is interpreted as 5,
 * > then as A.B immediately which may overwrite 5.
 *
 */
@Suppress("UNCHECKED_CAST")
fun makeNamespaceMapWithStringListToAny(source: Map<List<String>, Any?>): MutableMap<String, Any?> {
    val map: MutableMap<String, Any?> = mutableMapOf()
    fun insertInto(path: List<String>, item: Any?, target: MutableMap<String, Any?>) {
        // An empty path inserts nothing, so an entry keyed by an empty list is dropped.
        val key = path.firstOrNull() ?: return
        val remainingPath = path.drop(1)
        if (remainingPath.isEmpty()) {
            target[key] = item
        } else {
            // If the key holds a non-map value, the cast gives null and a new map replaces that
            // value.
            val insertMap = target[key] as? MutableMap<String, Any?>
            if (insertMap != null) {
                insertInto(remainingPath, item, insertMap)
            } else {
                val newInsertMap: MutableMap<String, Any?> = mutableMapOf()
                insertInto(remainingPath, item, newInsertMap)
                target[key] = newInsertMap
            }
        }
    }
    // For example, [A, B] = 6 and [A, C] = 7 give {A: {B: 6, C: 7}}.
    source.entries.forEach { (k, v) ->
        insertInto(k, v, map)
    }
    return map
}
