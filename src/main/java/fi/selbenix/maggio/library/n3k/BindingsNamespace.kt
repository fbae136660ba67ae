package fi.selbenix.maggio.library.n3k

/*
   A writable namespace that keeps track of overridden values locally,
   falling back to the constants and then to the base namespace.
   Writes go to both the base namespace and the local overrides.
 */
class BindingsNamespace(
    private var base: EvaluationNamespaceWritable,
    private val constants: EvaluationNamespace,
) : EvaluationNamespaceWritable {

    // We use a SplitNamespace to keep track of changes locally
    // This namespace IS NOT thread safe
    private var overrides: SplitNamespace = SplitNamespace(EmptyNamespace)

    // Constants are copied only when they are writable
    override fun copy(): EvaluationNamespaceWritable
    {
        // The copy starts with no overrides; locally tracked changes are not carried over.
        return BindingsNamespace((base.copy()), (constants as? EvaluationNamespaceWritable)?.copy() ?: constants)
    }

    override fun get(name: String): Any?
    {
        // A name set to null falls through to constants and then to base, because of the elvis
        // chain.
        return overrides[name]
            ?: constants[name]
            ?: base[name]
    }

    /**
     * Base is written first, so the change is visible beyond this namespace too.
     */
    override fun set(name: String, value: Any?)
    {
        // Update base namespace
        base[name] = value

        // Keep track of changed names
        overrides[name] = value
    }
}
