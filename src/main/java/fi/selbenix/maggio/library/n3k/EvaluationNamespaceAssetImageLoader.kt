/*
 * Resolves image names through assetAccess and wraps each found drawable with the scaler; missing
 * images give null.
 */
package fi.selbenix.maggio.library.n3k

internal data class EvaluationNamespaceAssetImageLoader(
   val assetAccess: AssetAccess,
   val valueScaler: ValueScaler,
) : EvaluationNamespace {

   override operator fun get(name: String) =
      assetAccess.image(name)?.let { drawable ->
         EvaluationNamespaceDrawableWrapper(drawable, valueScaler)
      }

}
