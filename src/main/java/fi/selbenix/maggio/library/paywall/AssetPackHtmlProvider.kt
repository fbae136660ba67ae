/*
 * Hands out html pages from the current asset pack and makes sure mraid.js sits in the pack's
 * asset directory before any page file is returned. configure supplies both the pack and the mraid
 * source. The named page properties are lazy, so each keeps the file resolved on its first read,
 * including null if no pack was set then. By contrast, htmlFile looks the file up again on every
 * call.
 */
package fi.selbenix.maggio.library.paywall

import fi.selbenix.common.Helpers
import fi.selbenix.maggio.library.assetpacks.AssetPack
import java.io.File

object AssetPackHtmlProvider {
    internal var assetPack: AssetPack? = null
    /**
     * Supplies mraid.js, which is copied into the asset pack directory
     * before an html page is loaded, if it isn't already there.
     */
    private var mraidFileProvider: (() -> File)? = null

    internal fun configure (assetPack: AssetPack, mraidFileProvider: () -> File) {
        this.assetPack = assetPack
        this.mraidFileProvider = mraidFileProvider
    }

    internal fun updateAssetPack(assetPack: AssetPack) {
        this.assetPack = assetPack
    }

    val welcomeScreenFile: File? by lazy {
        ensureMraidExists()
        assetPack?.getFile("first-launch-welcome-screen.html")
    }

    val paywallScreenFile: File? by lazy {
        ensureMraidExists()
        assetPack?.getFile("paywall.html")
    }

    internal val paywallOverlayFile: File? by lazy {
        ensureMraidExists()
        assetPack?.getFile("paywall-overlay.html")
    }

    internal val meteredArticleOverlayFile: File? by lazy {
        ensureMraidExists()
        assetPack?.getFile("paymeter-overlay.html")
    }

    val signInScreenFile: File? by lazy {
        ensureMraidExists()
        assetPack?.getFile("sign-in.html")
    }

    internal fun htmlFile(name: String): File? {
        ensureMraidExists()
        return assetPack?.getFile(name)
    }

    /**
     * Without a provider this returns quietly. The copy only happens when the target is missing,
     * so an existing mraid.js is never overwritten.
     */
    internal fun ensureMraidExists() {
        val mraidSource = this.mraidFileProvider?.invoke() ?: return
        val mraidTarget = File(assetPack?.assetsDir, "mraid.js")
        if (!mraidTarget.exists()) {
            Helpers.copyFile(mraidSource, mraidTarget)
        }
    }

    /**
     * Only checks the asset pack; the mraid provider may still be unset.
     */
    val isConfigured: Boolean
        get() = assetPack != null
}
