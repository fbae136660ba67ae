/*
 * Process-wide token gateway backed by the UserProfile given to configure. Until then, getToken
 * returns null and setToken is ignored.
 */
package fi.selbenix.maggio.library.entitlements

import fi.selbenix.maggio.library.UserProfile

object UserTokenGateway: TokenGateway {
    private var userProfile: UserProfile? = null

    fun configure(userProfile: UserProfile) {
        this.userProfile = userProfile
    }

    /**
     * Removes every "MaggioBearer " substring from authorization, so "MaggioBearer abc" gives
     * "abc". setToken writes basicAuthorization instead.
     */
    override fun getToken(): String? = userProfile?.authorization?.replace("MaggioBearer ", "")
    override fun setToken(token: String?) {
        userProfile?.basicAuthorization = token
    }
}
