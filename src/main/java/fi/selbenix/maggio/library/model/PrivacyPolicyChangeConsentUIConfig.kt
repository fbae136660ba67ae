package fi.selbenix.maggio.library.model

/**
 * Texts of the settings card that lets the user change the privacy policy consent.
 */
data class PrivacyPolicyChangeConsentUIConfig(
    val title: String,
    val changeButtonTitle: String,
)
