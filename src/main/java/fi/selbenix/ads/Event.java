/*
 * An immutable analytics event made of the name as a JSON array string, an optional parameters
 * JSON object string, and a timestamp. It can be built from a JSON object, where "name" is
 * required and "parameters" is optional, or from strings that are already serialized, such as
 * database rows.
 */
package fi.selbenix.ads;

import fi.selbenix.common.Helpers;

import org.json.JSONException;
import org.json.JSONObject;

public class Event {
    public final String nameJSON;
    public final String parametersJSON;
    public final long timestamp;

    private Event(
            JSONObject serverEventObject,
            long timestamp) throws JSONException {

        // getJSONArray throws JSONException when "name" is missing or is not an array, and the
        // factories pass that exception on.
        this.nameJSON = serverEventObject.getJSONArray("name").toString();

        this.timestamp = timestamp;

        if (serverEventObject.has("parameters")) {
            this.parametersJSON = serverEventObject.getJSONObject("parameters").toString();
        } else {
            // A missing "parameters" key gives null, not an empty object.
            this.parametersJSON = null;
        }
    }

    public static Event createEventWithCurrentTimestamp(JSONObject serverEventObject) throws JSONException {
        return new Event(serverEventObject, Helpers.getDateAsSeconds());
    }

    public static Event createEventWithTimestamp(JSONObject serverEventObject, long timestamp) throws JSONException {
        return new Event(serverEventObject, timestamp);
    }

    public static Event createEventWithTimestamp(
            String nameJSON,
            String parametersJSON,
            long timestamp) {

        return new Event(nameJSON, parametersJSON, timestamp);
    }

    /**
     * The strings are stored without any parsing or validation.
     */
    private Event(String nameJSON, String parametersJSON, long timestamp) {
        this.nameJSON = nameJSON;
        this.parametersJSON = parametersJSON;
        this.timestamp = timestamp;
    }

    @Override
    public String toString() {
        // Example: name ["a"], parameters null and timestamp 5 produce Event{name='["a"]',
        // parameters='null', timestamp='5}.
        StringBuilder builder = new StringBuilder("Event{name='");
        StringBuilderAppender.appendQuoted(builder, nameJSON, '\'', ", parameters='");
        StringBuilderAppender.appendQuoted(builder, parametersJSON, '\'', ", timestamp='");
        return builder.append(timestamp).append("}").toString();
    }
}
