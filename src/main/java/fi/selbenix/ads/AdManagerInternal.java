/*
 * Abstract surface through which ad views and slot ads reach the manager: its MRAID event
 * processor, its executor, per-slot view registration, and error analytics events named by a JSON
 * array.
 */
package fi.selbenix.ads;

import java.util.concurrent.Executor;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The part of AdManager that the library's own classes (ad views, slot ads) call.
 */
public abstract class AdManagerInternal {
    public abstract RichieMraidEventProcessor getEventProcessor();

    public abstract Executor getExecutor();

    public abstract void registerAdView(AdView adView, String slotName);

    public abstract void addErrorAnalyticsEvent(JSONArray name, JSONObject parameters);
}
