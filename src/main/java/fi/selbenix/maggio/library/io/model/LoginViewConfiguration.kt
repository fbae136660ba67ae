/*
 * A Gson data class whose fields may all be null. Only the type string decides which sign-in
 * screen is meant, by an exact, case-sensitive match, and a null type is never the paywall
 * sign-in.
 */
package fi.selbenix.maggio.library.io.model

import com.google.gson.annotations.SerializedName

/**
 * The sign-in screen: either the app's own form posting to loginUrl, or the paywall's sign-in
 * view (type "paywall_sign_in").
 */
data class LoginViewConfiguration(
    @SerializedName("type") val type: String?,
    @SerializedName("title") val title: String?,
    @SerializedName("information") val information: String?,
    @SerializedName("login_url") val loginUrl: String?,
) {
    val isPaywallSignInConfiguration: Boolean
        get() = type == "paywall_sign_in"
}
