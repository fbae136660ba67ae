/*
 * stringValue lowercases the constant name, so renaming a constant changes the string the pages
 * receive.
 */
package fi.selbenix.editions.internal.entitlements

/** UNKNOWN until the provider has loaded any entitlements. */
enum class IssueAccess {
    HAS_ACCESS,
    NO_ACCESS,
    UNKNOWN;

    /** The name handed to the paywall pages: "has_access", "no_access" or "unknown". */
    val stringValue: String
        get() = name.lowercase()
}
