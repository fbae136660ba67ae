/*
 * Builds the ordered list of analytics loggers that is handed to LibraryAnalytics.configure.
 * createLoggers reads the extra global attributes from preferences once and creates the HTTP
 * logger first, passing it to the context provider callback. It then appends the loggers named in
 * the default string-array resource, followed by those in the additional one. Resource-named
 * loggers are created by reflection, so a bad class name drops only that logger.
 */
@file:JvmName("LibraryEventLoggersCreator")

package fi.selbenix.maggio.library.event

import android.content.Context
import com.ctinsider.newsapp.R
import fi.selbenix.common.Log
import fi.selbenix.common.analytics.LibraryEventLogger
import fi.selbenix.common.analytics.http.HttpAnalyticsConfiguration
import fi.selbenix.common.analytics.http.HttpEventLogger
import fi.selbenix.common.interfaces.AnalyticsContextProvider
import fi.selbenix.common.interfaces.IUrlDownloadQueue
import fi.selbenix.common.privacypolicy.PrivacyPolicyConsentInterface
import fi.selbenix.common.utils.AndroidVersionUtils
import fi.selbenix.maggio.library.AdvertisingInfo
import org.json.JSONObject

private fun addAdditionalLoggers(
    context: Context,
    result: MutableList<LibraryEventLogger>,
    globalAttributes: JSONObject?
) {
    addLoggers(context, result, R.array.m_config_additional_event_loggers, globalAttributes)
}

private fun addDefaultLoggers(
    context: Context,
    result: MutableList<LibraryEventLogger>,
    globalAttributes: JSONObject?
) {
    addLoggers(context, result, R.array.m_config_default_event_loggers, globalAttributes)
}

// The string array holds fully qualified class names of the loggers to instantiate.
private fun addLoggers(
    context: Context,
    result: MutableList<LibraryEventLogger>,
    stringArrayResId: Int,
    globalAttributes: JSONObject?
) {
    // Each entry is a class name. A lookup or creation failure for one entry is logged and the
    // loop goes on with the next, and a null from the initializer is skipped without logging.
    val loggerClassNames = context.resources.getStringArray(stringArrayResId)
    for (className in loggerClassNames) {
        try {
            val clazz = Class.forName(className)
            val eventLogger = LibraryEventLoggerCreator.initializeEventLogger(context, clazz, globalAttributes)
            if (eventLogger != null) {
                result.add(eventLogger)
            }
        } catch (e: Exception) {
            Log.error(e)
        }
    }
}

private fun createHttpEventLogger(
    context: Context,
    advertisingInfo: AdvertisingInfo,
    globalAttributes: JSONObject?,
    httpAnalyticsConfiguration: HttpAnalyticsConfiguration?,
    downloadQueue: IUrlDownloadQueue,
    userAgent: String,
    privacyPolicyConsentProvider: () -> PrivacyPolicyConsentInterface
): HttpEventLogger {
    // The stored push instance token is passed to the HTTP logger, with "unknown" used when the
    // preference is missing.
    val instanceToken = AndroidVersionUtils.legacyPreferences(context).getString("push_instance_token", "unknown")
    return HttpEventLogger(
        httpAnalyticsConfiguration,
        advertisingInfo.identifier,
        advertisingInfo.isLimitTrackingEnabled,
        downloadQueue,
        userAgent,
        privacyPolicyConsentProvider,
        instanceToken
    ).also {
        // onCreate runs with the context before the global attributes are applied to the new
        // logger.
        it.onCreate(context)
        it.setGlobalAttributes(globalAttributes)
    }
}

fun createLoggers(
    context: Context,
    advertisingInfo: AdvertisingInfo,
    analyticsConfiguration: HttpAnalyticsConfiguration?,
    downloadQueue: IUrlDownloadQueue,
    userAgent: String,
    privacyPolicyConsentProvider: () -> PrivacyPolicyConsentInterface,
    analyticsContextProviderCallback: (AnalyticsContextProvider) -> Unit
): List<LibraryEventLogger> =
    mutableListOf<LibraryEventLogger>().also { result ->
        val globalAttributes = getExtraGlobalAttributes(context)
        val httpEventLogger = createHttpEventLogger(context, advertisingInfo, globalAttributes, analyticsConfiguration, downloadQueue, userAgent, privacyPolicyConsentProvider)
        httpEventLogger?.let {
            result.add(it)
            // The HTTP logger also serves as the analytics context provider, so the caller
            // receives it through this callback.
            analyticsContextProviderCallback(it)
        }

        // The order of appending here sets the order in which LibraryAnalytics dispatches to
        // loggers: HTTP first, then default, then additional.
        addDefaultLoggers(context, result, globalAttributes)
        addAdditionalLoggers(context, result, globalAttributes)
    }

private fun getExtraGlobalAttributes(context: Context): JSONObject? =
    try {
        // Returns null both when nothing is stored and when the stored text is not a valid JSON
        // object, since the parse exception is swallowed. For example, {"tier":"gold"} becomes a
        // JSONObject that every logger receives.
        val string = AndroidVersionUtils
            .legacyPreferences(context)
            .getString(LibraryAnalytics.EXTRA_GLOBAL_ATTRIBUTES, null)
        if (string != null) JSONObject(string) else null
    } catch (ignore: Exception) {
        null
    }
