/*
 * Routes edition-download token requests to the shared TokenProvider, tagging each one with the
 * EDITION_DOWNLOAD trigger and a reason. The most recently delivered token is cached, so getJwt
 * can return it synchronously.
 */
package fi.selbenix.editions.internal

import fi.selbenix.common.shared.TokenProvider
import fi.selbenix.editions.internal.entitlements.JwtProvider
import java.util.UUID

internal class JwtTokenProvider(
    private val tokenProvider: TokenProvider
) : JwtProvider {
    /**
     * Stays null until a token callback runs, and keeps the previous token while a request is in
     * flight.
     */
    private var jwt: String? = null

    override fun getJwt() = jwt

    override fun jwtDoesNotProvideEntitlements(issue: UUID?) {
        tokenProvider.token(
            TokenProvider.RequestReason.NoEntitlements(issue),
            TokenProvider.TokenRequestTrigger.EDITION_DOWNLOAD
        ) { setJwt(it) }
    }

    override fun jwtHasExpiredOrIsInvalid() {
        tokenProvider.token(
            TokenProvider.RequestReason.NoAccess,
            TokenProvider.TokenRequestTrigger.EDITION_DOWNLOAD
        ) { setJwt(it) }
    }

    /**
     * The cache is updated before completion runs, so getJwt called inside completion sees the new
     * token; the exception argument is always null.
     */
    override fun provideValidJwt(issue: UUID?, completion: (String?, JwtProvider.Exception?) -> Unit) {
        tokenProvider.token(
            TokenProvider.RequestReason.NoToken(issue),
            TokenProvider.TokenRequestTrigger.EDITION_DOWNLOAD
        ) {
            setJwt(it)
            completion(it, null)
        }
    }

    fun setJwt(jwt: String?) {
        this.jwt = jwt
    }
}
