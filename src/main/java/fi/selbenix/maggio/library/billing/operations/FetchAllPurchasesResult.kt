package fi.selbenix.maggio.library.billing.operations

import fi.selbenix.maggio.library.entitlements.InAppPurchaseDescriptions

interface FetchAllPurchasesResult {
    fun fetchedSuccessfully(descriptions: InAppPurchaseDescriptions)

    fun fetchFailed()
}
