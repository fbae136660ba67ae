/*
 * Gives Java callers static access to an ad manager's networking and to the shared UserAgent
 * object.
 */
package fi.selbenix.maggio.library.util

import fi.selbenix.ads.AdManager
import fi.selbenix.ads.interfaces.IAppdataNetworking
import fi.selbenix.common.UserAgent

/**
 * The ads library's parts that the app shares: its networking and its User-Agent.
 */
object AdsPrivateApi {
    @JvmStatic
    fun getAppdataNetworking(adManager: AdManager): IAppdataNetworking = adManager.appdataNetworking

    @JvmStatic
    fun getUserAgentInstance(): UserAgent = UserAgent
}
