/*
 * Exposes only the list's size, under the name "count"; every other name yields null.
 */
package fi.selbenix.maggio.library.n3k

internal data class EvaluationNamespaceCollectionWrapper(
   val collection: List<*>,
) : EvaluationNamespace {

   override operator fun get(name: String) =
      if (name == "count")
         collection.size
      else
         null

}
