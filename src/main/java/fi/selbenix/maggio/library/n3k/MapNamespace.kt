/*
 * Name lookup backed by a map, where missing names yield null.
 */
package fi.selbenix.maggio.library.n3k

import kotlin.collections.toMutableMap

class MapNamespace(values: Map<String, Any?> = emptyMap()) : EvaluationNamespace {
  var values: Map<String, Any?> = values
    private set

  override fun get(name: String): Any? = values[name]

  /**
   * Builds a new map in which entries from other win on duplicate keys, then swaps it in.
   */
  fun overrideWith(other: MapNamespace) {
    val mutable = values.toMutableMap()
    mutable.putAll(other.values)
    values = mutable
  }
}
