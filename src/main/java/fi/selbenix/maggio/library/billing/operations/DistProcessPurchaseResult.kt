package fi.selbenix.maggio.library.billing.operations

interface DistProcessPurchaseResult {
    fun purchaseProcessedForDist(purchaseList: String)

    fun purchaseProcessingFailed()

    fun purchaseCanceled()
}
