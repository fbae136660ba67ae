/*
 * Every public call ends in log. log drops messages more verbose than level, walks the stack to
 * name the calling class as the tag, and writes the message and stack trace as one entry. The
 * vararg forms format the message printf-style first, while the lambda forms build it only when
 * the level passes. android.util.Log counts priorities the other way, so log writes 8 - level:
 * ERROR 2 becomes 6 and VERBOSE 6 becomes 2.
 */
package fi.selbenix.common

/**
 * App-wide logging to android.util.Log. A lower level is more severe: error 2, warn 3, info 4,
 * debug 5, verbose 6. Messages above [level] are dropped.
 */
object Log {
    const val ERROR = 2
    const val WARN = 3
    const val INFO = 4
    const val DEBUG = 5
    const val VERBOSE = 6

    private const val TAG = "Richie"

    @JvmStatic
    var level = DEBUG

    /**
     * [depth] is how many extra stack frames sit between the caller and this call, so the tag
     * names the class that logged.
     */
    @JvmStatic
    fun log(level: Int, message: String?, error: Throwable?, depth: Int) {
        if (level > this.level) return
        // Frames of Log itself are dropped first, so depth 0 is whatever called into Log, e.g. a
        // Foo method calling warn gives the tag Foo.
        val frames = Throwable().stackTrace.dropWhile { it.className == Log::class.java.name }
        // The package and any nested or lambda suffix are cut, e.g. fi.x.Foo$run$1 gives Foo; when
        // there are too few frames, the tag falls back to Richie.
        val tag = frames.getOrNull(depth)?.className?.substringAfterLast('.')?.substringBefore('$') ?: TAG
        // Either part may be missing; with neither, the entry is empty.
        val text = listOfNotNull(message, error?.let { android.util.Log.getStackTraceString(it) }).joinToString("\n")
        // android.util.Log priorities run the other way: VERBOSE 2 ... ERROR 6.
        android.util.Log.println(8 - level, tag, text)
    }

    /**
     * Formats only when args were given, so a message with a literal % and no args passes
     * unchanged.
     */
    private fun format(message: String?, args: Array<out Any?>): String? =
        if (args.isEmpty() || message == null) message else String.format(message, *args)

    /**
     * A call such as error(message, throwable) picks the Throwable overload below rather than
     * treating the throwable as a format arg.
     */
    @JvmStatic fun error(message: String?, vararg args: Any?) = log(ERROR, format(message, args), null, 0)
    @JvmStatic fun error(message: String?, error: Throwable?) = log(ERROR, message, error, 0)
    @JvmStatic fun error(error: Throwable?) = log(ERROR, null, error, 0)
    /**
     * The level is checked before the lambda runs, so the message is only built when it will be
     * written.
     */
    fun error(error: Throwable? = null, message: () -> String) { if (ERROR <= level) log(ERROR, message(), error, 0) }

    @JvmStatic fun warn(message: String?, vararg args: Any?) = log(WARN, format(message, args), null, 0)
    @JvmStatic fun warn(message: String?, error: Throwable?) = log(WARN, message, error, 0)
    @JvmStatic fun warn(error: Throwable?) = log(WARN, null, error, 0)
    fun warn(error: Throwable? = null, message: () -> String) { if (WARN <= level) log(WARN, message(), error, 0) }

    @JvmStatic fun info(message: String?, vararg args: Any?) = log(INFO, format(message, args), null, 0)
    @JvmStatic fun info(message: String?, error: Throwable?) = log(INFO, message, error, 0)
    @JvmStatic fun info(error: Throwable?) = log(INFO, null, error, 0)
    fun info(error: Throwable? = null, message: () -> String) { if (INFO <= level) log(INFO, message(), error, 0) }

    @JvmStatic fun debug(message: String?, vararg args: Any?) = log(DEBUG, format(message, args), null, 0)
    @JvmStatic fun debug(message: String?, error: Throwable?) = log(DEBUG, message, error, 0)
    @JvmStatic fun debug(error: Throwable?) = log(DEBUG, null, error, 0)
    fun debug(error: Throwable? = null, message: () -> String) { if (DEBUG <= level) log(DEBUG, message(), error, 0) }

    @JvmStatic fun verbose(message: String?, vararg args: Any?) = log(VERBOSE, format(message, args), null, 0)
    @JvmStatic fun verbose(message: String?, error: Throwable?) = log(VERBOSE, message, error, 0)
    @JvmStatic fun verbose(error: Throwable?) = log(VERBOSE, null, error, 0)
    fun verbose(error: Throwable? = null, message: () -> String) { if (VERBOSE <= level) log(VERBOSE, message(), error, 0) }
}
