package fi.selbenix.maggio.library.ui

import fi.selbenix.maggio.library.paywall.AssetPackHtmlProvider
import java.io.File

/**
 * The mraid.js that AssetPackHtmlProvider copies into the asset pack before serving a page; used
 * for pages served while no news feed factory exists.
 */
internal fun getSubscriberFeedFile(): File = File(AssetPackHtmlProvider.assetPack?.assetsDir, "mraid.js")
