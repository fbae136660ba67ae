/*
 * Builds the one DistEntitlementsProvider with a fresh DistAuthorizationResponseProcessor and
 * keeps it for later lookups; each configure replaces the held provider.
 */
package fi.selbenix.editions.internal.entitlements

import fi.selbenix.ads.interfaces.IAppdataNetworking
import java.io.File
import java.net.URL
import java.util.concurrent.Executor

/**
 * Holds the distribution entitlements provider; null until [configure].
 */
internal object DistEntitlementsProviderHolder {
    /**
     * Only configure writes it, so null means configure has not run; the JvmName function returns
     * the same value under a name that does not clash with this property's own JVM getter.
     */
    var distEntitlementsProvider: DistEntitlementsProvider? = null
        private set

    // Some callers ask for the provider in getter form.
    @JvmName("distEntitlementsProviderOrNull")
    fun getDistEntitlementsProvider(): DistEntitlementsProvider? = distEntitlementsProvider

    /**
     * Arguments pass through in order, with the processor inserted before cacheFile; the caller
     * gets the same provider that is now held.
     */
    fun configure(
        httpAuthorizationProvider: () -> String?,
        maggioTokenProvider: () -> String?,
        onClearAuthorization: (() -> Unit)?,
        onTokenAuthorizationReceived: ((String) -> Unit)?,
        issuesAuthorizationUrl: URL,
        appdataNetworking: IAppdataNetworking,
        jwtProvider: JwtProvider?,
        cacheFile: File,
        mainThreadExecutor: Executor,
        backgroundExecutor: Executor,
    ): DistEntitlementsProvider = DistEntitlementsProvider(
        httpAuthorizationProvider, maggioTokenProvider, onClearAuthorization, onTokenAuthorizationReceived,
        issuesAuthorizationUrl, appdataNetworking, jwtProvider, DistAuthorizationResponseProcessor(), cacheFile,
        mainThreadExecutor, backgroundExecutor,
    ).also { distEntitlementsProvider = it }
}
