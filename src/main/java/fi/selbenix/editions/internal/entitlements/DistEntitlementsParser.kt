/*
 * Turns a JSON entitlements object into IssueAccessEntitlements, with parseEntitlements as the
 * only public entry point. When "everything" is true it returns full access and ignores the other
 * keys. Otherwise it reads the "guids" array through parseGuids and the "products" array through
 * parseProducts, and passes both results to IssueAccessEntitlements.access. Malformed entries are
 * logged and skipped rather than failing the whole parse, and the object keeps no state between
 * calls.
 */
package fi.selbenix.editions.internal.entitlements

import fi.selbenix.common.DateFormatProvider
import fi.selbenix.common.Log
import java.text.ParseException
import java.util.Date
import org.json.JSONArray
import org.json.JSONObject

object DistEntitlementsParser {

    /**
     * Returning null for an absent array lets callers tell a missing "guids" key apart from an
     * empty one, which yields an empty list.
     */
    private fun parseGuids(guidsJsonArray: JSONArray?): List<String>? {
        if (guidsJsonArray == null) {
            return null
        }

        val guids = mutableListOf<String>()
        val count = guidsJsonArray.length()
        if (count > 0) {
            for (i in 0 until count) {
                val guid = guidsJsonArray.optString(i)
                if (guid != null) {
                    guids.add(guid)
                } else {
                    Log.warn { "Invalid guid at index $i" }
                }
            }
        }

        return guids
    }

    /**
     * Builds one IssueProductAccessEntitlement per product object and skips non-object entries
     * with a warning. A product whose ranges fail validation is dropped whole rather than kept
     * with only its good ranges.
     */
    @Throws(ParseException::class)
    private fun parseProducts(productsJsonArray: JSONArray?): List<IssueProductAccessEntitlement>? {
        if (productsJsonArray == null) {
            return null
        }

        val products = mutableListOf<IssueProductAccessEntitlement>()
        val count = productsJsonArray.length()
        if (count > 0) {
            for (i in 0 until count) {
                val productJsonObject = productsJsonArray.optJSONObject(i)
                if (productJsonObject == null) {
                    Log.warn { "Invalid product json at index $i" }
                    continue
                }

                val productTag = productJsonObject.optString("product_tag")
                // Each range is stored as a [from, to] pair of dates
                var ranges = null as MutableList<List<Date>>?

                val rangesJsonArray = productJsonObject.optJSONArray("ranges")
                // Cleared by the first bad range, and each failure breaks out of the loop; for
                // example, ranges [{from,to}, {from}] parses the first pair, then hits the blank
                // "to" in the second and drops the product.
                var validDateRanges = true
                if (rangesJsonArray != null && rangesJsonArray.length() > 0) {
                    val rangesCount = rangesJsonArray.length()
                    for (j in 0 until rangesCount) {
                        val rangeJsonObject = rangesJsonArray.optJSONObject(j)
                        if (rangeJsonObject == null) {
                            Log.warn { "Invalid range json at index $j" }
                            validDateRanges = false
                            break
                        }

                        val rangeFrom = rangeJsonObject.optString("from")
                        val rangeTo = rangeJsonObject.optString("to")
                        if (rangeFrom.isBlank() || rangeTo.isBlank()) {
                            Log.warn { "Missing from and/or to fields: $rangeJsonObject" }
                            validDateRanges = false
                            break
                        }

                        val rangeFromDate = DateFormatProvider.parseWithoutTimeZone(rangeFrom)
                        val rangeToDate = DateFormatProvider.parseWithoutTimeZone(rangeTo)
                        if (rangeFromDate == null || rangeToDate == null) {
                            Log.warn { "Could not parse dates: $rangeJsonObject" }
                            validDateRanges = false
                            break
                        }

                        // Created lazily, so a product with no "ranges" array or an empty one is
                        // passed on with null ranges rather than an empty list.
                        if (ranges == null) {
                            ranges = ArrayList()
                        }
                        ranges!!.add(listOf(rangeFromDate, rangeToDate))
                    }
                }

                if (!validDateRanges) {
                    Log.warn { "Invalid dict range: $productJsonObject" }
                } else {
                    products.add(IssueProductAccessEntitlement(productTag, ranges))
                }
            }
        }

        return products
    }

    /**
     * Returns null only when the input object itself is null.
     */
    @Throws(ParseException::class)
    fun parseEntitlements(entitlementsJsonObject: JSONObject?): IssueAccessEntitlements? {
        if (entitlementsJsonObject == null) {
            Log.warn { "No entitlements" }
            return null
        }

        return if (entitlementsJsonObject.optBoolean("everything")) {
            // Extra keys next to "everything: true" are logged but still give full access; for
            // example, {"everything":true,"guids":[]} has length 2 and triggers the warning.
            if (entitlementsJsonObject.length() > 1) {
                Log.warn {
                    "Unexpected amount of entitlements values when 'everything: true': $entitlementsJsonObject"
                }
            }
            IssueAccessEntitlements.accessToEverything()
        } else {
            // optJSONArray gives null for a missing or non-array value, and parseGuids and
            // parseProducts pass that null through unchanged.
            val guids = parseGuids(entitlementsJsonObject.optJSONArray("guids"))
            val products = parseProducts(entitlementsJsonObject.optJSONArray("products"))
            IssueAccessEntitlements.access(guids, products)
        }
    }
}
