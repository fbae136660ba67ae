/*
 * Builds name bindings from layout specification expressions and applies them while other
 * expressions run. The factories pick the binding groups whose conditional holds and evaluate each
 * binding in order against a BindingsEvaluationContext that is rebuilt as values are added. The
 * try variants log any exception and fall back to an empty context. run then exposes the binding
 * values as constants to a callback and writes back whatever the callback set.
 */
package fi.selbenix.maggio.library.n3k

import fi.selbenix.common.appconfig.n3k.ConditionalBindings
import fi.selbenix.common.appconfig.n3k.ExpressionTreeNode
import fi.selbenix.common.appconfig.n3k.LayoutSpecification

/*
    Helper class for managing the evaluation of bindings namespace
 */
class Bindings(
    private val context: BindingsEvaluationContext,
) {

    /**
     * Reads only the local values of the context's split namespace; for contexts built by
     * makeWithSpecBidings these are the evaluated binding values.
     */
    val values: Map<String, Any>
        get() = context.splitNamespace.allLocalValues

    /**
     * The callback gets a SplitNamespace with an empty local map over a BindingsNamespace. That
     * namespace resolves a name from its own overrides first, then the binding values as
     * constants, then the caller's namespace.
     */
    fun <T: Any> run(
        namespace: SplitNamespace,
        function: (SplitNamespace) -> T
    ): T {
        // Copy bindings only for the duration of an expression
        val expressionNamespace = BindingsNamespace(
            base = namespace,
            constants = MapNamespace(values)
        )

        val overrideNamespace = SplitNamespace(
            expressionNamespace,
            emptyMap<String, Any>()
        )

        // An exception from function propagates before the write-back below, so namespace does not
        // receive the split namespace's local values.
        val result = function(overrideNamespace)

        // And finally set whatever bindings we may have
        // NOTE: this might have values that are null, use allLocalValues
        namespace.putAll(overrideNamespace.allLocalValues)

        return result
    }

    companion object {
        fun makeWithConditionalBindings(
            conditionalBindings: List<ConditionalBindings>,
            evaluationContext: EvaluationContext
        ): Bindings {
            // Select the relevant bindings based on conditional
            val selectedConditionalBindings: MutableList<ConditionalBindings> = mutableListOf()
            // Every group whose conditional evaluates true is kept, in list order, so several
            // groups can match.
            for (bindingList in conditionalBindings) {
                val matches = evaluateConditional(bindingList.conditional, evaluationContext)
                if (matches) {
                    selectedConditionalBindings.add(bindingList)
                }
            }

            // Now create a list of the defined bindings
            val bindingList: MutableList<Map<String, ExpressionTreeNode>> = mutableListOf()
            // The content maps of matched groups are concatenated in order. A key in a later group
            // is evaluated after the same key from an earlier group and overwrites it.
            for (bindings in selectedConditionalBindings) {
                bindingList.addAll(bindings.content)
            }

            return makeWithSpecBidings(bindingList, evaluationContext)
        }

        /**
         * Puts fixed names over the caller's namespace without evaluating anything.
         */
        fun makeWithNames(
            names: Map<String, Any>,
            evaluationContext: EvaluationContext
        ): Bindings {
            val bindingsEvaluationContext =
                BindingsEvaluationContext.makeWithOverlayNames(
                    evaluationContext,
                    names
                )
            return Bindings(bindingsEvaluationContext)
        }

        fun makeWithSpecBidings(
            specBindings: List<Map<String, ExpressionTreeNode>>,
            evaluationContext: EvaluationContext
        ): Bindings {
            // bindingsMap accumulates results, and the context is rebuilt over it after each new
            // value. For example, with [{x: e1}, {y: e2}], e2 is evaluated in a context whose
            // overlay already holds x.
            val bindingsMap: MutableMap<String, Any> = mutableMapOf()
            var bindingsEvaluationContext: BindingsEvaluationContext
            var bindingNamespace: BindingsEvaluationContext =
                BindingsEvaluationContext
                    .makeWithOverlayNames(evaluationContext, bindingsMap)
            for (bindings in specBindings) {
                for ((key, expression) in bindings) {
                    // A null result skips the key: it stays unset, or keeps a value an earlier map
                    // gave it, and the context is not rebuilt.
                    val bindingValue: Any = evaluate(expression, bindingNamespace) ?: continue
                    bindingsMap[key] = bindingValue
                    bindingsEvaluationContext = BindingsEvaluationContext
                        .makeWithOverlayNames(evaluationContext, bindingsMap)
                    bindingNamespace = bindingsEvaluationContext
                }
            }
            // With empty input this is the initial overlay of an empty map over the caller's
            // namespace.
            return Bindings(bindingNamespace)
        }

        fun tryWithConditionalBindings(
            conditionalBindings: List<ConditionalBindings>,
            log: StylingLog,
            evaluationContext: EvaluationContext
        ): Bindings {
            // Any Exception from a conditional or binding is caught, and no partially built
            // bindings are returned.
            try {
                return makeWithConditionalBindings(conditionalBindings, evaluationContext)
            } catch (e: Exception) {
                log.warn("Failed to add conditional bindings", e)
                // The fallback base is EmptyNamespace, so unlike the success path it does not
                // overlay the caller's namespace; only the assets, formatters, fonts, scaler and
                // metrics carry over.
                val bindingsEvaluationContext =
                    BindingsEvaluationContext.makeWithOnlyNames(
                        evaluationContext,
                        emptyMap<String, Any>()
                    )
                return Bindings(bindingsEvaluationContext)
            }
        }

        fun tryWithSpec(
            spec: LayoutSpecification,
            log: StylingLog,
            evaluationContext: EvaluationContext
        ): Bindings {
            // Uses the spec's conditional binding groups, with the same logging fallback.
            return tryWithConditionalBindings(spec.bindings, log, evaluationContext)
        }

        fun tryWithSpecBindings(
            specBindings: List<Map<String, ExpressionTreeNode>>,
            log: StylingLog,
            evaluationContext: EvaluationContext
        ): Bindings {
            // Same fallback as tryWithConditionalBindings, but on a plain ordered list of maps
            // with no conditional filtering.
            try {
                return makeWithSpecBidings(specBindings, evaluationContext)
            } catch (e: Exception) {
                log.warn("Failed to add spec bindings", e)
                val bindingsEvaluationContext =
                    BindingsEvaluationContext.makeWithOnlyNames(
                        evaluationContext,
                        emptyMap<String, Any>()
                    )
                return Bindings(bindingsEvaluationContext)
            }
        }
    }
}
