/*
 * Inside this interface Exception names the nested class, so its base is written kotlin.Exception,
 * and the completion of provideValidJwt receives the nested type.
 */
package fi.selbenix.editions.internal.entitlements

import java.util.UUID

/**
 * Gives the JWT that entitlements requests carry, and hears when the server did not accept it.
 */
interface JwtProvider {
    class Exception(message: String) : kotlin.Exception(message)

    fun getJwt(): String?
    fun jwtDoesNotProvideEntitlements(issue: UUID?)
    fun jwtHasExpiredOrIsInvalid()
    fun provideValidJwt(issue: UUID?, completion: (String?, Exception?) -> Unit)
}
