/*
 * Keeps the latest product access information in memory for any reader and calls the single
 * registered listener after every assignment, even one of the same value or of null. A new
 * listener replaces the old one, and null removes it.
 */
package fi.selbenix.editions.internal.model

/**
 * Holds the latest product access information; the one listener hears of each change.
 */
object ProductAccessInformationProvider {
    interface UpdateListener {
        fun onProductAccessUpdated()
    }

    private var updateListener: UpdateListener? = null

    var productAccessInformation: ProductAccessInformation? = null
        set(value) {
            field = value
            updateListener?.onProductAccessUpdated()
        }

    fun setUpdateListener(listener: UpdateListener?) {
        updateListener = listener
    }
}
