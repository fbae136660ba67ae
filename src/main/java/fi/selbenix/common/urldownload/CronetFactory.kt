/*
 * Builds one CronetEngine, with the app's user agent and HTTP/2 turned on, and caches it in a
 * field guarded by the object's lock.
 */
package fi.selbenix.common.urldownload

import android.content.Context
import fi.selbenix.common.UserAgent
import org.chromium.net.CronetEngine

/**
 * Makes the Cronet engine that every download queue shares; one engine serves the whole process.
 * The app pins no certificates of its own, so the pinning flag only chooses whether the engine may
 * bypass pins for locally installed trust anchors.
 */
object CronetFactory {
    private var engine: CronetEngine? = null

    /**
     * Only the first call's context and flag shape the engine, and later calls return that engine
     * unchanged; the application context is used when there is one.
     */
    @Synchronized
    fun create(context: Context, certificatePinningDisabled: Boolean): CronetEngine =
        engine ?: CronetEngine.Builder(context.applicationContext ?: context)
            .setUserAgent(UserAgent.getUserAgent(context))
            .enableHttp2(true)
            .enablePublicKeyPinningBypassForLocalTrustAnchors(certificatePinningDisabled)
            .build()
            .also { engine = it }
}
