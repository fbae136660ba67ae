/*
 * Pairs an N3K configuration with a layout specification, which may be absent.
 */
package fi.selbenix.maggio.library.n3k

import fi.selbenix.common.appconfig.n3k.LayoutSpecification

internal data class AssetProcessingResult(
    val config: ConfigSelector.N3KConfig,
    val spec: LayoutSpecification?,
)
