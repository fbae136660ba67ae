/*
 * Turns the verify service's JSON body into an IapVerifyResponse. The body must hold a receipts
 * object and a toks string. Inside receipts, product_receipts feeds parseSingles and
 * subscription_receipts feeds parseSubscriptions, and either array may be absent, which gives an
 * empty list. Each subscription entry also carries the matching stored subscription description,
 * serialized by receiptForPurchase. A missing required key makes JSONObject throw, and response
 * turns that into null.
 */
package fi.selbenix.maggio.library.entitlements

import com.google.gson.Gson

import fi.selbenix.common.DateFormatProvider

import org.json.JSONArray
import org.json.JSONObject

internal fun String.iapVerifyResponse(iapDescriptions: InAppPurchaseDescriptions): IapVerifyResponse {
    val json: JSONObject = JSONObject(this)
    val receipts = json.getJSONObject("receipts")

    val singles = parseSingles(receipts.optJSONArray("product_receipts"))
    val subscriptions = parseSubscriptions(receipts.optJSONArray("subscription_receipts"), iapDescriptions)

    return IapVerifyResponse(singles, subscriptions, json.getString("toks"))
}

private fun parseSingles(singlesArray: JSONArray?): List<SingleProduct> {
    singlesArray?.let {
        val ids = mutableListOf<String>()

        (0..singlesArray.length()-1).forEach { i ->
            val product = singlesArray.getJSONObject(i)
            val singleJson = product.getJSONObject("receipt")
            // isNull is true both when error is absent and when it is JSON null, so only entries
            // with no reported error keep their productId. The receipt object is still read for
            // every entry, including failed ones.
            if (product.getJSONObject("result").isNull("error")) {
                val id = singleJson.getString("productId")
                ids.add(id)
            }
        }

        val singles = mutableListOf<SingleProduct>()
        ids.map{
            singles.add(SingleProduct(it))
        }
        return singles
    }

    return emptyList()
}

private fun parseSubscriptions(subscriptionsArray: JSONArray?, iapDescriptions: InAppPurchaseDescriptions): List<SubscriptionProduct> {
    subscriptionsArray?.let {
        val subscriptions = mutableListOf<SubscriptionProduct>()
        // One Gson instance is reused for every entry's receiptForPurchase call.
        val gson = Gson()

        (0..subscriptionsArray.length()-1).forEach { i ->
            val subJson = subscriptionsArray.getJSONObject(i)

            val id = subJson.getString("product_id")
            val product = SubscriptionProduct(
                id,
                DateFormatProvider.parseRFC3339(subJson.getString("latest_purchase_date")),
                DateFormatProvider.parseRFC3339(subJson.getString("expiration_date")),
                subJson.getString("purchase_token"),
                subJson.getString("order_id"),
                receiptForPurchase(id, iapDescriptions, gson),
                DateFormatProvider.parseRFC3339(subJson.getString("purchase_date")),
            )

            // Entries whose end date has already passed are dropped. An entry with a missing field
            // throws instead, and that fails the whole parse rather than skipping the entry.
            if (!product.hasExpired) {
                subscriptions.add(product)
            }
        }

        return subscriptions
    }

    return emptyList()
}

internal fun receiptForPurchase(productId: String, iapDescriptions: InAppPurchaseDescriptions, gson: Gson): String {
    // Picks the first subscription description with the same productId and returns its Gson JSON.
    // With no match, the receipt is an empty string.
    return iapDescriptions.subscriptions.find { it.productId == productId}?.let { gson.toJson(it)} ?: ""
}

/**
 * The products the IAP verify service confirmed, and its signed token.
 */
data class IapVerifyResponse(
    val singles: List<SingleProduct>,
    val subscriptions: List<SubscriptionProduct>,
    val toks: String,
) {
    companion object {
        /**
         * Null when the body doesn't parse.
         */
        fun response(body: String, iapDescriptions: InAppPurchaseDescriptions): IapVerifyResponse? =
            try {
                body.iapVerifyResponse(iapDescriptions)
            } catch (exception: Exception) {
                null
            }
    }
}
