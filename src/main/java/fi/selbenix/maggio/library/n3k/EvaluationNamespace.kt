package fi.selbenix.maggio.library.n3k

internal interface EvaluationNamespace {

    public operator fun get(name: String): Any?

    /**
     * Returns the value at [name], collection of keys of nested namespaces,
     * or null when the lookup fails.
     *  So `value(["title", "width"])` is equivalent to `get("title").get("width")`.
     */
    @Throws(EvaluationError.EmptyName::class)
    public fun value(name: List<String>): Any? {
        // An empty path throws instead of returning null, so callers can tell a malformed name
        // from a missing value.
        val firstName = name.firstOrNull() ?: throw EvaluationError.EmptyName
        return try {
            contextValue(this, firstName, name.drop(1))
        } catch (error: Exception) {
            // Any failure along the path, including a non-namespace value in the middle, becomes
            // null here.
            null
        }
    }

}

/**
 * Look up the (nested) name indicated by [firstName]
 * and [nestedNames], in [context].
 */
private fun contextValue(context: EvaluationNamespace, firstName: String, nestedNames: List<String>): Any {
    // A null value at any level counts as a failed lookup, so a stored null looks the same as a
    // missing key.
    var result = context[firstName] ?: throw NameLookupInContextFailed(firstName = firstName, cause = null)

    val nextName = nestedNames.firstOrNull()
    if (nextName != null) {
        val subcontext = result.asNamespace()
                ?: throw EvaluationError.BadType("EvaluationNamespace", result::class.toString())

        result = try {
            contextValue(context = subcontext, firstName = nextName, nestedNames = nestedNames.drop(1))
        } catch (error: Exception) {
            // Each level wraps the inner error, so a failure at "c" in ["a", "b", "c"] ends up
            // nested three deep.
            throw NameLookupInContextFailed(firstName = firstName, cause = error)
        } ?: result
    }

    return result
}
