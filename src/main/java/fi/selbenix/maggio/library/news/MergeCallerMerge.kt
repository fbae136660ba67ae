/*
 * Wraps a merge step as a function from fetched strings to one result, with a factory that runs a
 * JavaScript merge function from an asset in an embedded Duktape engine. The feed and each merge
 * string are exposed to the script through getString objects, and the stringified merge output or
 * a failure comes back as a Single.
 */
package fi.selbenix.maggio.library.news

import com.squareup.duktape.Duktape
import fi.selbenix.common.Log
import io.reactivex.Single

data class MergeCallerMerge(val merge: (List<String>) -> Single<String>) {

    companion object {
        fun duktape(
            data: String,
            asset: String
        ) = MergeCallerMerge { mergeDatas ->
            if (mergeDatas.all { it.isEmpty() }) {
                Log.debug("Merge URLs returned empty strings, returning original data")
                return@MergeCallerMerge Single.just(data)
            }

            val duktape = Duktape.create()
            try {
                val jsMergeDatas = mergeDatas.mapIndexed { i, mergeData -> "mergeData$i" to mergeData }

                for ((name, mergeData) in jsMergeDatas) {
                    duktape.set(
                        name,
                        JSStringProvider::class.java,
                        object : JSStringProvider {
                            override fun getString(): String = mergeData
                        }
                    )
                }

                duktape.set(
                    "feedInput",
                    JSStringProvider::class.java,
                    object : JSStringProvider {
                        override fun getString(): String = data
                    }
                )

                // The feed is parsed as JSON first while merge strings reach the script unparsed,
                // so with two merge strings the array is the parsed feed, mergeData0, mergeData1.
                val inputs = listOf("JSON.parse(feedInput.getString())") + jsMergeDatas
                    .map { (name, _) -> "$name.getString()" }

                val mergeSnippet = """
                    $asset
                    var inputs = [${inputs.joinToString(", ")}];
                    mergeOutput = JSON.stringify(merge(inputs));
            """

                val result = try {
                    // Evaluate yields the value of the final assignment; a non-string result
                    // becomes null and is reported as MergeFailure below.
                    duktape.evaluate(mergeSnippet) as? String
                } catch (e: Throwable) {
                    return@MergeCallerMerge Single.error(MergeCaller.Failure.JSException(e))
                }

                return@MergeCallerMerge if (result.isNullOrEmpty()) {
                    Single.error(MergeCaller.Failure.MergeFailure)
                } else {
                    Single.just(result)
                }
            } finally {
                duktape.close()
            }
        }

        interface JSStringProvider {
            fun getString(): String
        }
    }
}
