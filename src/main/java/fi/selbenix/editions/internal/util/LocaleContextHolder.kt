/*
 * Builds the shared LocaleContext from the application context, and configure may be called again
 * to replace it. getLocaleContext is renamed on the JVM so that it does not clash with the
 * property's own getter.
 */
package fi.selbenix.editions.internal.util

import android.content.Context
import java.util.Locale

/**
 * Holds the app's [LocaleContext]. Reading it before [configure] throws.
 */
object LocaleContextHolder {
    // Callers reach the holder as LocaleContextHolder.INSTANCE from Kotlin too.
    val INSTANCE: LocaleContextHolder get() = this

    lateinit var localeContext: LocaleContext
        private set

    // Some Kotlin callers ask for it in getter form.
    @JvmName("localeContextInGetterForm")
    fun getLocaleContext(): LocaleContext = localeContext

    fun configure(context: Context, preferredLocale: Locale?) {
        localeContext = LocaleContext(context.applicationContext ?: context, preferredLocale)
    }
}
