/*
 * Each onEvent turns the event into JSON, with a snapshot of the context taken at that moment, and
 * appends it to a shared pending list. When the list reaches the batch size, or endSession runs,
 * flush hands the whole list to the download queue as one POST. The fields are guarded by the
 * instance's lock, but the upload is built and queued outside it. Until onCreate runs, the app
 * field is an empty string.
 */
package fi.selbenix.common.analytics.http

import android.content.Context
import android.os.Build
import fi.selbenix.common.Log
import fi.selbenix.common.analytics.Event
import fi.selbenix.common.analytics.LibraryEventLogger
import fi.selbenix.common.interfaces.AnalyticsContextProvider
import fi.selbenix.common.interfaces.IUrlDownloadQueue
import fi.selbenix.common.privacypolicy.PrivacyPolicyConsentInterface
import fi.selbenix.common.urldownload.URLDownload
import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject

/**
 * Sends analytics events as JSON to the configured endpoint. Events gather until the batch is
 * full or the session ends, then go in one POST; a failed POST keeps them for the next one.
 * Without a configuration nothing is sent.
 */
class HttpEventLogger(
    private val configuration: HttpAnalyticsConfiguration?,
    private val advertisingIdentifier: String?,
    private val isLimitTrackingEnabled: Boolean,
    private val downloadQueue: IUrlDownloadQueue,
    private val userAgent: String,
    private val privacyPolicyConsentProvider: () -> PrivacyPolicyConsentInterface,
    private val instanceToken: String?,
) : LibraryEventLogger, AnalyticsContextProvider {
    /**
     * Events waiting to be posted, oldest first; a failed post puts its batch back at the front.
     */
    private val pendingEvents = mutableListOf<JSONObject>()
    private val externalAttributes = mutableMapOf<String, Any>()
    private var globalAttributes: JSONObject? = null
    /**
     * Null from endSession until the next startSession or resumeSession.
     */
    private var sessionId: String? = null
    private var signedIn = false
    private var packageName = ""

    fun onCreate(context: Context) {
        packageName = context.packageName
    }

    @Synchronized
    override fun analyticsContext(): JSONObject = JSONObject().apply {
        put("app", packageName)
        put("platform", "android")
        put("os_version", Build.VERSION.RELEASE)
        put("session_id", sessionId ?: JSONObject.NULL)
        put("signed_in", signedIn)
        put("instance_token", instanceToken ?: JSONObject.NULL)
        // The advertising id is left out when the user has limited ad tracking.
        put("advertising_id", advertisingIdentifier?.takeUnless { isLimitTrackingEnabled } ?: JSONObject.NULL)
        // Consent is read through the provider on every call, so the latest choice goes out.
        val consent = privacyPolicyConsentProvider()
        put("privacy_policy_consent_keys", JSONArray(consent.acceptedKeys))
        put("iab_tc_string", consent.iabString)
        put("us_tc_string", consent.usString)
        // global_attributes is left out entirely when unset, unlike the keys above, which are
        // written as null.
        globalAttributes?.let { put("global_attributes", it) }
        put("external_attributes", JSONObject(externalAttributes as Map<*, *>))
    }

    override fun onEvent(event: Event) {
        val attributes = JSONObject()
        // Each value is wrapped so that maps, collections and arrays become JSON; null, or a value
        // that wrap cannot convert, is stored as JSON null.
        event.attributes?.let { map ->
            for (i in 0 until map.size()) attributes.put(map.keyAt(i), JSONObject.wrap(map.valueAt(i)) ?: JSONObject.NULL)
        }
        val json = JSONObject()
            .put("name", event.name)
            .put("timestamp", System.currentTimeMillis())
            .put("attributes", attributes)
            .put("context", analyticsContext())
        // The add and the size check happen under one lock. e.g. with batch size 20, the twentieth
        // pending event triggers a flush; without a configuration the limit is Int.MAX_VALUE.
        val full = synchronized(this) {
            pendingEvents.add(json)
            pendingEvents.size >= (configuration?.batchSize ?: Int.MAX_VALUE)
        }
        // flush runs outside the lock.
        if (full) flush()
    }

    @Synchronized
    override fun startSession() {
        // Always makes a new id, even when a session is already open.
        sessionId = UUID.randomUUID().toString()
    }

    override fun resumeSession() {
        // Keeps an open session's id and makes one only when none is set, e.g. after endSession.
        synchronized(this) { if (sessionId == null) sessionId = UUID.randomUUID().toString() }
    }

    override fun endSession() {
        // Pending events go out before the id is cleared; each one already carries the id in its
        // context.
        flush()
        synchronized(this) { sessionId = null }
    }

    @Synchronized
    override fun setSignedIn(isSignedIn: Boolean) {
        signedIn = isSignedIn
    }

    @Synchronized
    override fun setGlobalAttributes(globalAttributes: JSONObject?) {
        this.globalAttributes = globalAttributes
    }

    @Synchronized
    override fun addExternalAttributes(attributes: Map<String, Any>) {
        externalAttributes.putAll(attributes)
    }

    @Synchronized
    override fun removeExternalAttribute(externalAttribute: String) {
        externalAttributes.remove(externalAttribute)
    }

    private fun flush() {
        // Without a configuration, it returns before touching the list, so events stay pending.
        val url = configuration?.url ?: return
        // Copying and clearing under the lock means events added during the upload start the next
        // batch.
        val batch = synchronized(this) { pendingEvents.toList().also { pendingEvents.clear() } }
        if (batch.isEmpty()) return
        val download = downloadQueue.urlDownloadFactory.downloadToMemory(url)
        download.requestMethod = URLDownload.RequestMethod.POST
        download.setRequestHeader("User-Agent", userAgent)
        download.contentType = "application/json"
        // The body is {"events": [...]}, with events in the order they were logged.
        download.bytesToUpload = JSONObject().put("events", JSONArray(batch)).toString().toByteArray()
        download.listener = object : URLDownload.Listener() {
            override fun onCompletion(download: URLDownload, success: Boolean, exception: Exception?) {
                // A transport failure and any non-2xx status both keep the batch; e.g. status 503
                // gives 5, not 2.
                if (!success || download.httpStatusCode / 100 != 2) {
                    Log.warn("Analytics upload failed (${download.httpStatusCode}), keeping ${batch.size} events", exception)
                    // Index 0 puts the batch ahead of events logged meanwhile, so it goes first on
                    // the next flush; nothing is retried before then.
                    synchronized(this@HttpEventLogger) { pendingEvents.addAll(0, batch) }
                }
            }
        }
        downloadQueue.queueDownload(download)
    }
}
