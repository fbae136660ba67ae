package fi.selbenix.maggio.library.n3k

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
