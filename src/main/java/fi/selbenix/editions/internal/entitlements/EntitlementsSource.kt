/*
 * Tags a provider's identifier: no source, a signed-in login, or in-app purchases.
 */
package fi.selbenix.editions.internal.entitlements

/** Where an access decision comes from. */
enum class EntitlementsSource {
    NONE,
    LOGIN,
    IAP,
}
