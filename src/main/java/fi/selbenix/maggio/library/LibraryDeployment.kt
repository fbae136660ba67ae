/*
 * Answers from the build's own flags.
 */
package fi.selbenix.maggio.library

import fi.selbenix.common.Assertions
import fi.selbenix.maggio.library.standalone.BuildConfig

/**
 * What kind of build this is: the preview build (for authors) or a published app.
 */
object LibraryDeployment {
    @JvmStatic
    fun isPreview(): Boolean = BuildConfig.IS_PREVIEW

    /**
     * In debug builds a failed assertion stops the app instead of being only reported.
     */
    @JvmStatic
    fun setAssertDebugMode() {
        // Release builds leave the assertion callback untouched.
        if (BuildConfig.DEBUG) {
            // The AssertionError is thrown from inside the callback, on whatever thread the
            // assertion failed.
            Assertions.setAssertionCallback { throw AssertionError("Assertion failure") }
        }
    }
}
