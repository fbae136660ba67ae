/*
 * subscriptionProducts may be null; Product compares by identifier, being a data class.
 */
package fi.selbenix.editions.internal.model

/**
 * The in-app products the app offers; subscriptions are verified by their identifier.
 */
data class IapProducts(val subscriptionProducts: List<Product>?) {
    data class Product(val identifier: String)
}
