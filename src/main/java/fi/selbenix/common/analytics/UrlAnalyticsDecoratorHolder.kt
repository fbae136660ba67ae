/*
 * One process-wide slot: configure replaces the decorator, passing null clears it, and decorator()
 * returns whichever was set last.
 */
package fi.selbenix.common.analytics

/**
 * Holds the decorator, if any, that adds analytics parameters to URLs opened in web views.
 */
object UrlAnalyticsDecoratorHolder {
    interface UrlAnalyticsDecorator {
        /** The URL with analytics parameters, or null to keep it as it is. */
        fun decorateUrl(url: String): String?
    }

    private var decorator: UrlAnalyticsDecorator? = null

    fun configure(decorator: UrlAnalyticsDecorator?) {
        this.decorator = decorator
    }

    fun decorator(): UrlAnalyticsDecorator? = decorator
}
