/*
 * Parses the entitlements worker JSON into an EntitlementsWorkerResponse and accepts two body
 * shapes. A body with a token field has that token wrapped in JWT, whose entitlements, expiryDate
 * and jwt fill the response, and it may carry alerts. Any other body supplies entitlements,
 * refreshed token, jwt, expiry and analytics from separate fields. Both shapes take analytics data
 * from parseAnalyticsData. Exceptions from required fields, boolean reads or date parsing
 * propagate to EntitlementsWorkerResponse.response.
 */
@file:JvmName("EntitlementsWorkerResponseKt")

package fi.selbenix.maggio.library.entitlements

import android.annotation.SuppressLint
import com.fasterxml.jackson.databind.ObjectMapper
import com.google.gson.Gson
import fi.selbenix.common.Log
import fi.selbenix.common.appconfig.AlertDescription
import fi.selbenix.common.extensions.ifNotNullOrBlank
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import java.util.Locale
import java.util.TimeZone
import org.json.JSONArray
import org.json.JSONObject

internal fun entitlementsWorkerResponse(data: String): EntitlementsWorkerResponse {
    val serverResponse = JSONObject(data)
    return if (serverResponse.has("token")) {
        // Alerts that fail Gson mapping fall back to an empty list instead of failing the whole
        // response.
        val alerts = serverResponse.optJSONArray("alerts")?.toString()?.let {
            try {
                Gson().fromJson(it, Array<AlertDescription>::class.java).toList()
            } catch (exception: Exception) {
                emptyList()
            }
        } ?: emptyList()

        val token = serverResponse.getString("token")
        val jwt = JWT(token)

        val analyticsData: Map<*, *>? = parseAnalyticsData(serverResponse)

        // In this shape the token string fills both refreshedToken and jwt, and analytics stays
        // null.
        EntitlementsWorkerResponse(
            entitlements = AccessEntitlements.accessToProducts(jwt.entitlements?.toList() ?: emptyList()),
            expiryDate = jwt.expiryDate,
            refreshedToken = jwt.jwt,
            jwt = jwt.jwt,
            analytics = null,
            analyticsData = analyticsData,
            alerts = alerts
        )
    } else {
        val entitlements = parseEntitlements(serverResponse.optJSONArray("entitlements"))
        val refreshedToken = serverResponse.optString("refreshed_token").ifNotNullOrBlank()
        // jwt is required here: getString throws when it is absent, so the whole response becomes
        // null in EntitlementsWorkerResponse.response.
        val jwt = serverResponse.getString("jwt")
        // optString gives an empty string for a missing expires, which parseOptionalDate maps to a
        // null expiry.
        val expiryDate = parseOptionalDate(serverResponse.optString("expires"))
        val analytics = parseAnalytics(serverResponse.optJSONObject("analytics"))

        val analyticsData: Map<*, *>? = parseAnalyticsData(serverResponse)

        EntitlementsWorkerResponse(
            entitlements = entitlements,
            expiryDate = expiryDate,
            refreshedToken = refreshedToken,
            jwt = jwt,
            analytics = analytics,
            analyticsData = analyticsData,
            alerts = emptyList(),
        )
    }
}

private fun parseAnalytics(json: JSONObject?): AnalyticsEntitlements? {
    if (json == null) {
        return null
    }

    val jsonEntitlements = json.optJSONArray("entitlements")
    val entitlements = jsonEntitlements?.let {
        Array(it.length()) { index ->
            it.getString(index)
        }
    } ?: emptyArray()

    // The address object becomes the user map; a Gson failure only logs a warning and leaves it
    // null.
    val user = json.optJSONObject("address")?.let {
        try {
            Gson().fromJson(it.toString(), HashMap::class.java) as? Map<*, *>
        } catch (exception: Exception) {
            Log.warn("Unable to parse address data")
            null
        }
    }

    return AnalyticsEntitlements(entitlements.sortedArray(), user)
}

fun parseAnalyticsData(serverResponse: JSONObject): Map<*, *>? {
    val objectMapper = ObjectMapper()
    var analyticsData: Map<*, *>? = null

    // A top-level analytics_data takes precedence, and user.analytics_attributes is read only when
    // it is absent. A mapping failure in either case leaves the result null.
    if (serverResponse.has("analytics_data")) {
        try {
            analyticsData = objectMapper.readValue(
                serverResponse.getJSONObject("analytics_data").toString(),
                HashMap::class.java
            )
        } catch (e: Exception) {
        }
    } else {
        if (serverResponse.has("user")) {
            val user = serverResponse.getJSONObject("user")
            if (user.has("analytics_attributes")) {
                try {
                    analyticsData = objectMapper.readValue(
                        user.getJSONObject("analytics_attributes").toString(),
                        HashMap::class.java
                    )
                } catch (e: Exception) {
                }
            }
        }
    }
    return analyticsData
}

private fun parseEntitlements(entitlementsArray: JSONArray?): AccessEntitlements {
    if (entitlementsArray == null) {
        return AccessEntitlements.noAccessEntitlements()
    }

    var isAllAccess = false
    val specificEntitlements = mutableListOf<String>()

    // An element with all_access sets the flag from its value, and later elements overwrite
    // earlier ones. Any other element contributes only its first key, and only when that key's
    // value is true.
    traverseJSONArray(entitlementsArray) { index, jsonObject ->
        if (jsonObject.has("all_access")) {
            isAllAccess = jsonObject.getBoolean("all_access")
        } else {
            val iterator: Iterator<String> = jsonObject.keys()

            if (iterator.hasNext()) {
                val key = iterator.next()
                if (jsonObject.getBoolean(key)) {
                    specificEntitlements.add(key)
                }
            }
        }
    }

    // All access takes priority over specific products. For example,
    // [{all_access:true},{news:true}] yields all access, while [{news:false}] yields no access.
    return if (isAllAccess) {
        AccessEntitlements.allAccessEntitlements()
    } else if (specificEntitlements.isNotEmpty()) {
        AccessEntitlements.accessToProducts(specificEntitlements)
    } else {
        AccessEntitlements.noAccessEntitlements()
    }
}

@SuppressLint("SimpleDateFormat")
private fun parseOptionalDate(value: String?): Date? {
    value ?: return null
    if (value.isEmpty()) {
        return null
    }

    // The pattern expects milliseconds and a literal Z, and the value is read as GMT. A new
    // formatter is made on each call, so no SimpleDateFormat instance is shared between calls.
    val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ROOT)
    dateFormat.timeZone = TimeZone.getTimeZone("GMT")
    // throws to caller if parse fails, no reason to handle it those failures here.
    return dateFormat.parse(value)
}
