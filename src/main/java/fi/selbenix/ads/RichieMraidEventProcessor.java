/*
 * Sends bridge commands from a page to analytics, a key-value store or a native request. It
 * returns whether the command was consumed, so the caller can pass the rest on. Results for
 * getPersistedValue and nativeRequest go back to the page through the wrapper's sendCallback,
 * under the callback name given in arg2.
 */
package fi.selbenix.ads;

import fi.selbenix.ads.interfaces.ReadWriteKeyValueStore;
import fi.selbenix.common.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the page messages that the app answers itself: analytics events, persisted parameters
 * and native requests. Runs on the main thread. Other messages are left to the wrapper's listener.
 */
public class RichieMraidEventProcessor {
    private final AnalyticsUploader mAnalyticsUploader;
    private final ReadWriteKeyValueStore mKeyValueStore;
    private final MraidNativeRequest mNativeRequest;

    /**
     * analyticsUploader is null outside ads (paywall and app pages); analytics messages then go
     * to the listener as events.
     */
    RichieMraidEventProcessor(AnalyticsUploader analyticsUploader, ReadWriteKeyValueStore keyValueStore, MraidNativeRequest nativeRequest) {
        mAnalyticsUploader = analyticsUploader;
        mKeyValueStore = keyValueStore;
        mNativeRequest = nativeRequest;
    }

    /**
     * @return Whether the message was handled.
     */
    boolean process(MraidWebViewWrapper wrapper, String command, String arg1, String arg2) {
        switch (command) {
            case "analytics":
                if (mAnalyticsUploader == null) {
                    return false;
                }
                // A malformed event is logged but still reported as handled, so it never reaches
                // the listener.
                try {
                    mAnalyticsUploader.addAnalyticsEvent(Event.createEventWithCurrentTimestamp(new JSONObject(arg1)));
                } catch (JSONException e) {
                    Log.error("Invalid analytics event from ad", e);
                }
                return true;
            case "setPersistedValue":
                mKeyValueStore.set(arg1, arg2);
                return true;
            case "getPersistedValue":
                String value = mKeyValueStore.get(arg1);
                // The value is sent as a JSON literal: a quoted, escaped string, or the bare token
                // null when the store has nothing for the key.
                wrapper.sendCallback(arg2, value == null ? "null" : JSONObject.quote(value));
                return true;
            case "nativeRequest":
                // arg1 is passed to the request as given; the response object is turned into text
                // with toString before it reaches the page.
                mNativeRequest.request(arg1, response -> wrapper.sendCallback(arg2, response.toString()));
                return true;
            default:
                return false;
        }
    }
}
