/*
 * Records one analytics event for each network request. The event is a JSON object holding the
 * URL, byte counts, duration, status code, method, the cellular-only state and a filtered subset
 * of the request and response headers. It is written asynchronously as a row in the NETWORKEVENT
 * table through the EventStore. Events logged before onAnalyticsLoggerInitCompleted supplies the
 * store are held in memory, then written in their original order. onConsolidateEvents later reads
 * every stored row, hands each one to the event store, deletes the rows in the same transaction
 * and vacuums the database.
 */
package fi.selbenix.ads;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;

import fi.selbenix.ads.interfaces.EventStore;
import fi.selbenix.ads.interfaces.EventStorePlugin;
import fi.selbenix.common.Log;
import fi.selbenix.common.utils.AndroidVersionUtils;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class AppdataNetworkingAnalytics implements EventStorePlugin {
    private EventStore mEventStore;
    /**
     * Filled only while mEventStore is null; onAnalyticsLoggerInitCompleted drains and clears it.
     */
    private List<Event> mPendingEvents = new ArrayList<>();
    private ConnectivityManager mConnectivityManager;
    private final String NETWORKING_EVENT_NAME = "appdatanetworking";

    public AppdataNetworkingAnalytics(Context context) {
        mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * When no store is set yet, the event is buffered and nothing touches the database.
     */
    private void addEvent(final Event event) {
        if (mEventStore == null) {
            Log.debug("Event store has not yet been initialized.");
            mPendingEvents.add(event);
            return;
        }

        // The insert runs inside the store's async runnable, so it may finish after
        // logNetworkEvent has returned.
        mEventStore.execute(new EventStore.AsyncDatabaseRunnable() {
            @Override
            public void run(SQLiteDatabase database) {
                ContentValues values = new ContentValues();
                values.put("NAME", event.nameJSON);
                values.put("PARAMETERS", event.parametersJSON);
                values.put("DATE", event.timestamp);

                database.insert("NETWORKEVENT", null, values);
            }
        });
    }

    /**
     * Keeps entries whose key starts with "if-" in any case and keeps the original key spelling; a
     * null map or null key is skipped. Example: {"If-None-Match": "a", "Accept": "b"} yields
     * {"If-None-Match": "a"}.
     */
    private static Map<String, String> filterRequestHeaders(Map<String, String> headers) {
        Map<String, String> filteredHeaders = new HashMap<>();

        if (headers == null) {
            return filteredHeaders;
        }

        for (Map.Entry<String, String> keyValue : headers.entrySet()) {
            String key = keyValue.getKey();

            // We only pass If-* headers
            if (key == null || !key.toLowerCase(Locale.US).startsWith("if-")) {
                continue;
            }

            filteredHeaders.put(key, keyValue.getValue());
        }

        return filteredHeaders;
    }

    private static Map<String, String> filterResponseHeaders(Map<String, String> headers) {
        Map<String, String> filteredHeaders = new HashMap<>();

        if (headers == null) {
            return filteredHeaders;
        }

        // The names are lowercase because each key is lowercased before it is compared.
        List<String> headerNames =
                Arrays.asList("cache-control", "etag", "expires", "last-modified");

        // Example: "CF-Ray" is kept by its prefix, "ETag" by the list, and "Content-Type" is
        // dropped.
        for (Map.Entry<String, String> keyValue : headers.entrySet()) {
            String key = keyValue.getKey();

            if (key == null) {
                continue;
            }

            // We only pass whitelisted headers and any headers with "CF-" prefix
            if (!(key.toLowerCase(Locale.US).startsWith("cf-") || headerNames.contains(key.toLowerCase(Locale.US)))) {
                continue;
            }

            filteredHeaders.put(key, keyValue.getValue());
        }

        return filteredHeaders;
    }

    private static Event getNetworkEventFromDatabase(Cursor cursor) {
        // These column names must match the ones addEvent writes, or getColumnIndex fails to find
        // them.
        String nameJSONAsString = cursor.getString(cursor.getColumnIndex("NAME"));
        long timestamp = cursor.getLong(cursor.getColumnIndex("DATE"));
        String parametersJSONAsString = cursor.getString(cursor.getColumnIndex("PARAMETERS"));

        return Event.createEventWithTimestamp(nameJSONAsString, parametersJSONAsString, timestamp);
    }

    private boolean isOnlyCellularAvailable() {
        return AndroidVersionUtils.isOnlyCellularAvailable(mConnectivityManager);
    }

    private static ArrayList<Event> loadNetworkEvents(SQLiteDatabase database) {
        // Reads every row with no selection, ordered by _id ascending.
        Cursor cursor = database.query(
                "NETWORKEVENT",
                null,
                null,
                null,
                null,
                null,
                "_id",
                null);

        ArrayList<Event> events = new ArrayList<>();

        // On an empty table moveToFirst returns false, so the result is an empty list.
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                Event event = getNetworkEventFromDatabase(cursor);
                events.add(event);
                cursor.moveToNext();
            }
        }

        cursor.close();

        return events;
    }

    public void logNetworkEvent(
            final URL url,
            String httpRequestType,
            int statusCode,
            Map<String,String> requestHeaders,
            Map<String,String> responseHeaders,
            long millisecondsTaken,
            long bytesSent,
            long bytesReceived
    ) {
        JSONObject eventJSON = new JSONObject();
        // The name is a one-element JSON array, because Event reads "name" with getJSONArray.
        JSONArray method = new JSONArray().put(NETWORKING_EVENT_NAME);
        JSONObject parameters = new JSONObject();

        try {
            parameters.put("url", url.toString());
            parameters.put("bytesSent", bytesSent);
            parameters.put("bytesReceived", bytesReceived);
            parameters.put("millisecondsTaken", millisecondsTaken);
            parameters.put("responseCode", statusCode);
            parameters.put("method", httpRequestType);
            // Connectivity is sampled when the event is logged, not when the request was made.
            parameters.put("onlyCellularAvailable", isOnlyCellularAvailable());

            Map<String, String> filteredRequestHeaders = filterRequestHeaders(requestHeaders);
            // Header maps are added only when filtering left at least one entry.
            if (!filteredRequestHeaders.isEmpty()) {
                parameters.put("requestHeaders", filteredRequestHeaders);
            }

            Map<String, String> filteredResponseHeaders = filterResponseHeaders(responseHeaders);
            if (!filteredResponseHeaders.isEmpty()) {
                parameters.put("responseHeaders", filteredResponseHeaders);
            }

            eventJSON.put("name", method);
            eventJSON.put("parameters", parameters);
        } catch (JSONException e) {
            // A failure while building the JSON drops this event and stores nothing.
            Log.error("Cannot create networking event event", e);
            return;
        }

        try {
            // Event reads the "name" array and the "parameters" object back out of eventJSON here.
            Event event = Event.createEventWithCurrentTimestamp(eventJSON);
            addEvent(event);
        } catch (JSONException e) {
            Log.error(e);
        }
    }

    @Override
    public void onAnalyticsLoggerInitCompleted(EventStore eventStore) {
        // From here on addEvent writes straight to the store instead of buffering.
        mEventStore = eventStore;

        // Replays buffered events in the order they were logged, then clears the buffer.
        for (Event event : mPendingEvents) {
            addEvent(event);
        }

        mPendingEvents.clear();
    }

    @Override
    public void onConsolidateEvents(final EventStore eventStore) {
        eventStore.execute(new EventStore.AsyncDatabaseRunnable() {
            @Override
            public void run(SQLiteDatabase database) {
                // Rows are loaded before the transaction begins, so this list is what gets handed
                // over.
                ArrayList<Event> events = loadNetworkEvents(database);

                // The hand-off and the delete share one transaction: if anything throws,
                // setTransactionSuccessful is skipped, the delete is rolled back and the rows stay
                // for the next consolidation.
                database.beginTransaction();

                //noinspection TryFinallyCanBeTryWithResources
                try {
                    for (Event event : events) {
                        eventStore.addEvent(event);
                    }
                    database.delete(
                            "NETWORKEVENT",
                            null,
                            null);
                    database.setTransactionSuccessful();
                } catch (Exception e) {
                    Log.error(e);
                } finally {
                    database.endTransaction();
                }

                // Runs after endTransaction because SQLite does not allow VACUUM inside a
                // transaction, and it runs whether or not the transaction succeeded.
                database.execSQL("VACUUM");
            }
        });
    }
}
