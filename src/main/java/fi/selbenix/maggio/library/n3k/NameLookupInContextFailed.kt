package fi.selbenix.maggio.library.n3k

/**
 * A nested name lookup failed at firstName; cause holds the failure further down the path.
 */
class NameLookupInContextFailed(val firstName: String, cause: Throwable?) : Exception("Lookup of '$firstName' failed", cause)
